/*
 * Abstract type that adds no members of its own to AbstractModel.
 */
package app.model2;

public abstract class BaseModel extends AbstractModel {

}
