package app.jaltevel.football.billing

/**
 * Gives the screens access to billing and the subscription state.
 */
interface BillingProvider {
    val billingManager: BillingManager
    val isMonthlySubscribed: Boolean
    fun areSubscriptionsSupported(): Boolean
}
