/*
 * Jobs 1-3: the start from the launcher, the service-off screen and the new-patch notice.
 */
package ir.fennevex.app

import ir.fennevex.app.api.Session
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import stubhost.Stub

@RunWith(StubRunner::class)
class StartTest {

    @Test
    fun guestStartReportsVisitAndOpensLogin() {
        val screen = next(launchApp())
        println("App reached ${screen.javaClass.simpleName}")
        assertEquals(LoginActivity::class.java, screen.javaClass)
        assertEquals(1, Stub.backend.totalVisits)
        assertEquals(Stub.backend.settings["header_text"], Session.headerText)
    }
}
