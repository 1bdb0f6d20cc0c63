/*
 * Stores the Application instance in a companion field during onCreate so other code can reach it
 * and its Context statically; both read null before then.
 */
package app.jaltevel.football

import android.content.Context
import androidx.multidex.MultiDexApplication

class MyApp : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
        setInstance(this)
    }

    companion object {

        private var app: MyApp? = null
        private fun setInstance(value: MyApp) {
            app = value
        }

        fun getInstance(): MyApp? {
            return app
        }

        val context: Context? get() = getInstance()

    }
}
