/*
 * Builds a localized billing-period label for a plan from the ISO 8601 billing period of its first
 * pricing phase. The string is parsed with Joda-Time. The largest non-zero unit among years,
 * months, weeks and days picks the wording, and a count of exactly one year or month gets a single
 * word such as Annually or Monthly.
 */
package app.iap.ui

import app.iap.view.BasePlan
import com.talrotia.iap.Language
import org.joda.time.Period

class PlanPeriodLabel(private val plan: BasePlan) : (Language) -> String {

    override fun invoke(language: Language): String {
        // A missing first phase or billing period becomes an empty string rather than null.
        val phase = plan.firstPricingPhase?.billingPeriod.orEmpty()

        // runCatching turns any parse failure, including a malformed or empty string, into null,
        // so the label falls back to N/A below.
        val period = runCatching { Period.parse(phase) }.getOrNull()

        if(period != null) {
            // Checks run from years down to days, so P1Y6M yields Annually and the months are
            // ignored.
            return when {
                period.years > 0 -> {
                    if(period.years == 1)
                        when (language) {
                            Language.EN -> "Annually"
                            Language.TC -> "年費"
                            Language.SC -> "年费"
                        }
                    else when (language) {
                        Language.EN -> "For every ${period.years} years"
                        Language.TC -> "每${period.years}年年費"
                        Language.SC -> "每${period.years}年年费"
                    }
                }
                period.months > 0 -> {
                    if(period.months == 1)
                        when (language) {
                            Language.EN -> "Monthly"
                            Language.TC -> "月費"
                            Language.SC -> "月费"
                        }
                    else when (language) {
                        Language.EN -> "For every ${period.months} months"
                        Language.TC -> "每${period.months}個月月費"
                        Language.SC -> "每${period.months}个月月费"
                    }
                }
                // Weeks and days have no singular form, so P1W gives "For every 1 weeks".
                period.weeks > 0 -> {
                    when (language) {
                        Language.EN -> "For every ${period.weeks} weeks"
                        Language.TC -> "每${period.weeks}週費用"
                        Language.SC -> "每${period.weeks}周费用"
                    }
                }
                // A period with only hours or smaller units, such as PT12H, fails every check and
                // ends in the N/A branch.
                period.days > 0 -> {
                    when (language) {
                        Language.EN -> "For every ${period.days} days"
                        Language.TC -> "每${period.days}日費用"
                        Language.SC -> "每${period.days}日费用"
                    }
                }
                else ->
                    "N/A"
            }
        }else{
            return "N/A"
        }
    }
}
