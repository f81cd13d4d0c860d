package com.talrotia.library.mq.ai

import com.talrotia.library.android.util.AppJumpUtil
import com.talrotia.library.external.struct.PorDataStruct

class AnalysisStock : PorDataStruct() {
    var headline: String? = null
    var category: String? = null

    /**
     * Display name is built from the three name fields parsed from response keys "2", "3" and "4".
     */
    override fun getName(): String = AppJumpUtil.getLocalizedText(d, c, e)

    override fun toString(): String =
        "cdoe: $a name:${name} category:$category headline:$headline nominal:$f chg:$g chgPer:$h"
}
