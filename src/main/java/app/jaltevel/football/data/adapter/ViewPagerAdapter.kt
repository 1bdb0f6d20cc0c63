/*
 * Holds an ordered list of pager fragments, and refreshFragment asks each one to reload its
 * matches.
 */
package app.jaltevel.football.data.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import app.jaltevel.football.monetize.fragments.MainFragment

class ViewPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {
    private val mFragmentList: MutableList<Fragment> = ArrayList()

    override fun getItem(position: Int): Fragment {
        return mFragmentList[position]
    }

    override fun getCount(): Int {
        return mFragmentList.size
    }

    fun addFragment(fragment: Fragment) {
        mFragmentList.add(fragment)
    }


    /**
     * Every added fragment must be a MainFragment, otherwise the cast throws partway through the
     * loop and the fragments after it are not reloaded.
     */
    fun refreshFragment() {
        for (fragment in mFragmentList) {
            (fragment as MainFragment).loadMatches()
        }
    }

}
