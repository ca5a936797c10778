/*
 * Runs the driver's workday from the login screen: it loads routes and buses, starts a day with
 * the repository, sells and prints tickets, and ends the day. All screen state lives in one
 * StateFlow of LoginUIState that each method changes by copy, while screen changes go out as
 * events through a Channel. Construction starts two coroutines. One loads data, mirrors the stored
 * totals, resumes a saved day and reconnects a saved printer. The other checks the clock every
 * minute and ends the day from 23:00 to 04:59. Running totals, per-section counts and the saved
 * DayStart persist in DataStoreManager; createTicket reads and rewrites them, and endDay prints a
 * report from them before clearLocalSession wipes them.
 */
package app.talvirex.gie.data.view_models.login

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.talvirex.gie.data.local.DataStoreManager
import app.talvirex.gie.data.models.Bus
import app.talvirex.gie.data.models.Route
import app.talvirex.gie.data.models.TicketSection
import app.talvirex.gie.data.repositories.BusRepository
import app.talvirex.gie.data.repositories.RouteRepository
import app.talvirex.gie.data.repositories.StartDayRepository
import app.talvirex.gie.data.repositories.TicketRepository
import app.talvirex.gie.data.schemas.DayEndRequest
import app.talvirex.gie.data.schemas.DayStart
import app.talvirex.gie.data.schemas.TicketRequest
import app.talvirex.gie.feature.printer.PrinterService
import java.util.Calendar
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class LoginViewModel(
    private val routeRepository: RouteRepository,
    private val busRepository: BusRepository,
    private val startDayRepository: StartDayRepository,
    private val ticketRepository: TicketRepository,
    private val dataStoreManager: DataStoreManager,
    private val printerService: PrinterService
): ViewModel() {
    /**
     * Every writer goes through update with copy, so coroutines running side by side change only
     * the fields they name.
     */
    private val _loginUiState = MutableStateFlow(LoginUIState())
    val loginUIState = _loginUiState.asStateFlow()

    /**
     * A Channel built with no capacity argument is a rendezvous channel, so send suspends until
     * the screen collects. receiveAsFlow hands each event to a single collector once, so a
     * navigation is not replayed when the screen collects again.
     */
    private val _navigationEvents = Channel<LoginNavigationEvent>()
    val navigationEvents = _navigationEvents.receiveAsFlow()

    init {
        fetchInitialData()
        startAutoDisconnectCheck()
    }

    fun initPrinter(context: Context) {
        printerService.init(context)
    }

    fun selectRoute(route: Route?) {
        _loginUiState.update { it.copy(selectedRoute = route) }
    }

    /**
     * The two child launches keep collecting for the ViewModel's lifetime. Because of this, UI
     * totals follow every DataStore write, including those made by createTicket and clearDayStart.
     * The remaining steps run one after another in the parent: routes, then buses, then the
     * repository's current sections and driver.
     */
    private fun fetchInitialData() {
        viewModelScope.launch {
            // Collect data from DataStore flows
            launch {
                dataStoreManager.totalSales.collect { sales ->
                    _loginUiState.update { it.copy(totalSales = sales) }
                }
            }
            launch {
                dataStoreManager.ticketCount.collect { count ->
                    _loginUiState.update { it.copy(ticketCount = count) }
                }
            }

            _loginUiState.update { it.copy(loading = true) }
            val routes = routeRepository.getAllRoutes()
            val buses = busRepository.getAllBuses()
            // A non-empty list here means a day was already started in this process, and that
            // skips the resume below.
            val tickets = startDayRepository.currentTicketSections
            val driver = startDayRepository.currentDriver

            Log.d("ROUTES", routes.toString())
            Log.d("BUSES", buses.toString())
            _loginUiState.update {
                it.copy(
                    routes = routes,
                    buses = buses,
                    ticketSections = tickets,
                    driver = driver,
                    loading = false
                )
            }

            // Auto-login if already started
            val dayStart = dataStoreManager.dayStart.first()
            // Resume only when a day start is saved and no sections are held yet, for example
            // after the process restarts mid-shift.
            if (dayStart != null && tickets.isEmpty()) {
                Log.d("LoginViewModel", "Found saved day start, fetching tickets...")
                startDayFromSaved(dayStart)
            }

            // Auto-connect to saved printer
            val printerAddress = dataStoreManager.printerAddress.first()
            if (printerAddress != null) {
                printerService.connect(printerAddress)
            }
        }
    }

    /**
     * Reuses the saved DayStart and does not save it again. The route is matched by customId
     * against the routes loaded just before, so it is null when that list lacks it. On failure no
     * error is shown and the saved day start stays in place.
     */
    private suspend fun startDayFromSaved(start: DayStart) {
        _loginUiState.update { it.copy(loading = true) }
        try {
            val tickets = startDayRepository.startDay(start)
            val driver = startDayRepository.currentDriver
            // An empty section list counts as rejected details and is routed to the catch block.
            if (tickets.isEmpty()) {
                throw Exception("Informations incorrectes!")
            }
            val route = _loginUiState.value.routes.find { it.customId == start.route }
            
            _loginUiState.update {
                it.copy(
                    ticketSections = tickets,
                    driver = driver,
                    selectedRoute = route,
                    loading = false,
                    isDayStarted = true
                )
            }
            _navigationEvents.send(LoginNavigationEvent.NavigateToHome)
        } catch (e: Exception) {
            e.printStackTrace()
            _loginUiState.update { it.copy(loading = false) }
        }
    }

    /**
     * The clock check runs on the caller's thread, before any coroutine is launched.
     */
    fun startDay(phoneNumber: String, bus: Bus, route: Route) {
        // Check time restrictions
        if (!isLoginAllowed()) {
            // A rejected start changes no state and sets no error.
            return
        }

        viewModelScope.launch {
            _loginUiState.update { it.copy(loading = true) }
            // Only the phone number and the two customIds are sent; selectedRoute is not set here.
            val start = DayStart(
                driver = phoneNumber,
                bus = bus.customId,
                route = route.customId
            )
            try {
                // Call repository to start day (fetches tickets)
                val tickets = startDayRepository.startDay(start)
                val driver = startDayRepository.currentDriver
                
                if (tickets.isEmpty()) {
                    throw Exception("Informations incorrectes!")
                }
                // Persist on success
                dataStoreManager.saveDayStart(start)

                _loginUiState.update {
                    it.copy(
                        ticketSections = tickets,
                        driver = driver,
                        loading = false,
                        isDayStarted = true
                    )
                }
                // Navigate to Home
                _navigationEvents.send(LoginNavigationEvent.NavigateToHome)
            } catch (e: Exception) {
                e.printStackTrace()
                // Unlike startDayFromSaved, this path shows the exception message through error.
                _loginUiState.update { it.copy(loading = false, error = e.message) }
            }
        }
    }

    /**
     * Any earlier error is cleared first. Example: stored sales 1500.0, count 3, section S at 2,
     * ticket price 250.0 gives stored values of 1750.0, 4 and S at 3.
     */
    fun createTicket(section: TicketSection) {
        Log.d("LoginViewModel", "Creating ticket with request")
        viewModelScope.launch {
            _loginUiState.update { it.copy(loading = true, error = null) }
            try {
                val dayStart = dataStoreManager.dayStart.first()
                // The driver in UI state is preferred; the repository's copy covers the case where
                // the UI state has none.
                val driver = _loginUiState.value.driver 
                    ?: startDayRepository.currentDriver

                // return@launch still runs the finally block, so loading is reset.
                if (dayStart == null || driver == null) {
                     Log.e("LoginViewModel", "DayStart or Driver is null. DayStart: $dayStart, Driver: $driver")
                     return@launch
                }

                val ticketRequest = TicketRequest(
                    route = dayStart.route,
                    driver = driver.customId,
                    bus = dayStart.bus,
                    section = section.customId
                )
                Log.d("LoginViewModel", "Creating ticket with request: $ticketRequest")

                val ticket = ticketRepository.createTicket(ticketRequest)
                // A null ticket leaves every counter untouched and sets no error; only finally
                // resets loading.
                if (ticket != null) {
                    // Priority: use route selected by user during login
                    val route = _loginUiState.value.selectedRoute 
                        ?: _loginUiState.value.routes.find { it.customId == dayStart.route }
                    // Update trackers
                    val currentSales = dataStoreManager.totalSales.first()
                    val currentCount = dataStoreManager.ticketCount.first()
                    
                    // Update section tickets count
                    val currentSectionCounts = dataStoreManager.sectionCounts.first().toMutableMap()
                    // A section's first sale starts from 0 and stores 1.
                    val sectionTicketCount = currentSectionCounts[section.customId] ?: 0
                    currentSectionCounts[section.customId] = sectionTicketCount + 1
                    dataStoreManager.saveSectionCounts(currentSectionCounts)

                    dataStoreManager.saveTotalSales(currentSales + ticket.price)
                    dataStoreManager.saveTicketCount(currentCount + 1)
                    // Printed once the sale is counted, so a print failure loses no takings.
                    printerService.printTicket(ticket, section, route)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                _loginUiState.update { it.copy(error = e.message) }
            } finally {
                 _loginUiState.update { it.copy(loading = false) }
            }
        }
    }

    /**
     * The report is printed from the stored totals before clearLocalSession wipes them, then the
     * day end is sent, then the local session is cleared. With no driver there is no report, but
     * the other steps still run.
     */
    fun endDay() {
        viewModelScope.launch {
            val dayStart = dataStoreManager.dayStart.first()
            val driver = _loginUiState.value.driver ?: startDayRepository.currentDriver
            if (driver != null) {
                printerService.printDailyReport(driver, dataStoreManager.totalSales.first(), dataStoreManager.ticketCount.first(), dataStoreManager.sectionCounts.first())
            }
            if (dayStart != null) {
                // Built from the saved DayStart, so the driver field carries the phone number
                // entered at login rather than the driver object's customId.
                startDayRepository.endDay(DayEndRequest(dayStart.driver, dayStart.bus, dayStart.route))
            }
            clearLocalSession()
        }
    }

    /**
     * The final NavigateToLogin send suspends until the screen collects it, so this function does
     * not return before then.
     */
    internal suspend fun clearLocalSession() {
        // clearDayStart removes the saved day start, totals and section counts; the printer address
        // stays. The UI copy of the totals is zeroed here.
        dataStoreManager.clearDayStart()
        _loginUiState.update {
            it.copy(
                ticketSections = emptyList(),
                driver = null,
                selectedRoute = null,
                totalSales = 0.0,
                ticketCount = 0,
                isDayStarted = false
            )
        }
        _navigationEvents.send(LoginNavigationEvent.NavigateToLogin)
    }
    
    /**
     * Reads the device clock in its default time zone. Example: at 22:59 hour is 22 and login is
     * allowed; at 23:00 hour is 23 and login is refused until 05:00.
     */
    fun isLoginAllowed(): Boolean {
        val calendar = Calendar.getInstance()
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        // Allow login if hour is between 05:00 and 23:00 (11 PM)
        return hour in 5..22
    }

    /**
     * The condition below is the exact complement of isLoginAllowed's 5..22 range. Because the
     * first check happens only after a full minute, an auto end can lag 23:00 by up to about a
     * minute.
     */
    private fun startAutoDisconnectCheck() {
        viewModelScope.launch {
            while (true) {
                delay(60_000L) // Check every minute
                
                val calendar = Calendar.getInstance()
                val hour = calendar.get(Calendar.HOUR_OF_DAY)
                
                // If it's 23:00 (11 PM) or later, or before 05:00, force logout
                if (hour >= 23 || hour < 5) {
                     val dayStart = dataStoreManager.dayStart.first()
                    if (dayStart != null) {
                        Log.d("LoginViewModel", "Auto-disconnecting due to time restriction")
                        // endDay launches its own coroutine and is not awaited, so the loop
                        // carries on. Once that coroutine clears the saved day start, later checks
                        // the same night find null and do nothing.
                        endDay()
                    }
                }
            }
        }
    }
}
