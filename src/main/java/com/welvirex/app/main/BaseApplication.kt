/*
 * Sets up app-wide state when the process starts. It stores the application context in a companion
 * field, installs a ViewPump interceptor that applies a default Calligraphy font, and selects the
 * production environment. The companion's accessors depend on onCreate having run first.
 */
package com.welvirex.app.main

import android.app.Application
import android.content.Context

import com.welvirex.app.Environment
import com.welvirex.app.R

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump

class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        BaseApplication.setContext(applicationContext)

        ViewPump.init(ViewPump.builder()
            .addInterceptor(CalligraphyInterceptor(
                CalligraphyConfig.Builder()
                    .setDefaultFontPath("fonts/Roboto-Bold.ttf")
                    .setFontAttrId(R.attr.fontPath)
                    .build()))
            .build())
        environment = Environment.ProdEnvironment
    }

    companion object {

        /**
         * Being lateinit, reading this before onCreate assigns it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var environment: Environment.AbstractEnvironment

        private var appContext: Context? = null

        fun getAppContext(): Context? {
            return appContext
        }

        private fun setContext(context: Context) {

            appContext = context
        }

        fun getResourceString(id: Int): String {

            // The !! throws NullPointerException if this is called before onCreate has stored the
            // context.
            return appContext!!.getString(id)
        }
    }
}
