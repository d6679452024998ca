/*
 * The rule every job rests on: which replies reach onSuccess, and the message onError gets.
 */
package ir.fennevex.app

import ir.fennevex.app.api.Api
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import stubhost.Stub

@RunWith(StubRunner::class)
class ApiTest {

    private fun call(): String {
        var out: String? = null
        Api.get("check.php", emptyMap(), onSuccess = { out = "ok" }, onError = { out = it })
        until { out != null }
        return out!!
    }

    @Test
    fun onlyTrueSuccessReachesOnSuccessAndErrorsGetTheirMessages() {
        Stub.body = """{"success":true}"""
        assertEquals("ok", call())
        Stub.body = """{"success":false,"message":"پیام سرور"}"""
        assertEquals("پیام سرور", call())
        Stub.body = "{}"
        assertEquals("خطایی رخ داد", call())
        Stub.status = 404
        assertEquals("خطای سرور (404)", call())
        Stub.status = 401
        assertEquals("خطای احراز هویت — دوباره وارد شوید", call())
    }
}
