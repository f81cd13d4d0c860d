/*
 * Gives Gson the full generic type List<ForexBean> through a TypeToken subclass.
 */
package com.talrotia.library.marketquote.forex;

import com.talrotia.library.android.dynamic.bank.ForexBean;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class ForexBeanListToken extends TypeToken<List<ForexBean>> { }
