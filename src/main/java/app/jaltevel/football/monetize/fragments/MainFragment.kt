package app.jaltevel.football.monetize.fragments

/**
 * Hooks each subclass supplies, which AbstractFragment calls during view creation and refresh.
 */
interface MainFragment {

    /** Layout resource inflated for the fragment. **/
    val layoutResId: Int

    /** Loads the matches. **/
    fun loadMatches()

    /** Sets up the adapter for the recycler view. **/
    fun setupAdapter()
}
