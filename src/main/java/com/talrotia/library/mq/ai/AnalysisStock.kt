/*
 * Holds one analysis-list stock: the inherited quote fields plus headline and category, all filled
 * by parseAnalysis.
 */
package com.talrotia.library.mq.ai

import com.talrotia.library.android.util.AppJumpUtil
import com.talrotia.library.external.struct.PorDataStruct

class AnalysisStock : PorDataStruct() {
    var headline: String? = null
    var category: String? = null

    /**
     * Picks the localized name from the traditional, simplified and English names read from fields
     * 2, 3 and 4.
     */
    override fun getName(): String = AppJumpUtil.getLocalizedText(name_tc, name_sc, name_en)

    override fun toString(): String =
        "cdoe: $code name:${name} category:$category headline:$headline nominal:$nominal chg:$chg chgPer:$chgPercent"
}
