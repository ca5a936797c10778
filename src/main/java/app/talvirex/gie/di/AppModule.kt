/*
 * Declares the Koin module that wires networking, data services, repositories, day state, printing
 * and screens. Each singleOf builds one shared instance lazily on first request, filling its
 * constructor from the other definitions here. The HttpClient is taken from the ApiClient
 * singleton, so both use the same client.
 */
package app.talvirex.gie.di

import app.talvirex.gie.data.ktorApiClient.ApiClient
import app.talvirex.gie.data.local.DataStoreManager
import app.talvirex.gie.data.repositories.BusRepository
import app.talvirex.gie.data.repositories.BusRepositoryImpl
import app.talvirex.gie.data.repositories.RouteRepository
import app.talvirex.gie.data.repositories.RouteRepositoryImpl
import app.talvirex.gie.data.repositories.StartDayRepository
import app.talvirex.gie.data.repositories.StartDayRepositoryImpl
import app.talvirex.gie.data.repositories.TicketRepository
import app.talvirex.gie.data.repositories.TicketRepositoryImpl
import app.talvirex.gie.data.services.BusService
import app.talvirex.gie.data.services.DayManager
import app.talvirex.gie.data.services.RouteService
import app.talvirex.gie.data.services.TicketService
import app.talvirex.gie.data.view_models.login.LoginViewModel
import app.talvirex.gie.data.view_models.settings.PrinterSettingsViewModel
import app.talvirex.gie.feature.printer.PrinterFactory
import app.talvirex.gie.feature.printer.PrinterService

import io.ktor.client.HttpClient

import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModelOf
import org.koin.core.module.dsl.bind
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module

val appModule = module {
    // ApiClient
    singleOf(::ApiClient)

    // HttpClient - exposed as a global dependency
    single<HttpClient> { get<ApiClient>().httpClient }

    singleOf(::RouteService)
    // The bind lets consumers ask for RouteRepository and receive this same instance; without it
    // only the concrete type resolves.
    singleOf(::RouteRepositoryImpl) {bind<RouteRepository>()}

    singleOf(::BusService)
    singleOf(::BusRepositoryImpl) {bind<BusRepository>()}

    singleOf(::DayManager)
    // Uses an explicit lambda because androidContext() needs the Android context registered when
    // Koin starts, otherwise it throws.
    single {
        DataStoreManager(androidContext())
    }
    singleOf(::StartDayRepositoryImpl) {bind<StartDayRepository>()}

    singleOf(::TicketService)
    singleOf(::TicketRepositoryImpl) {bind<TicketRepository>()}

    // Printer Service
    single<PrinterService> {
        // init runs once with the context before the singleton is handed out.
        PrinterFactory.getPrinterService().apply {
            init(androidContext())
        }
    }

    // ViewModels
    viewModelOf(::LoginViewModel)
    // viewModelOf gives each ViewModel owner its own instance rather than a shared singleton.
    viewModelOf(::PrinterSettingsViewModel)

}
