/*
 * Application subclass that starts Koin once per process, before any activity is created, using
 * Android logging, this application's context and appModule.
 */
package app.talvirex.gie

import android.app.Application
import app.talvirex.gie.di.appModule
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin

class TalvirexApp : Application() {

    override fun onCreate() {
        super.onCreate()

        // startKoin throws if Koin is already started, so it must not be called a second time.
        startKoin {
            androidLogger()

            androidContext(this@TalvirexApp)

            modules(appModule)
        }
    }
}
