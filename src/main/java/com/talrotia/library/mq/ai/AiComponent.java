/*
 * Empty abstract base type in the AI package, without members.
 */
package com.talrotia.library.mq.ai;

public abstract class AiComponent {
}
