/*
 * Calls three JATANRAS endpoints through RestApiCall with the stored api_token and checks their
 * answers against the server replacement's state.
 */
package com.example.calvinsantoso.policetrackingdummy

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import rest.RestApi
import rest.RestApiCall
import rest.datacom.group.Command
import rest.datacom.group.Laporan
import rest.datacom.group.Pasal
import rx.Observable

class RestApiTest : AppTest() {

    /**
     * Starts the call, keeps its success value and waits until one arrives. The error callback
     * turns the server's message into an AssertionError.
     */
    private fun <T> answer(call: Observable<T>): T {
        var answer: T? = null
        RestApiCall(call).start({ answer = it }, { _, message -> throw AssertionError(message) })
        waitUntil { answer != null }
        return answer!!
    }

    @Test
    fun closeReportListPasalAndListCcUserAnswer() {
        signIn()
        val token = pref.getString("api_token", "")!!
        val closed = answer(RestApi.JATANRAS.create(Laporan::class.java).closeReport(token, 1))
        assertEquals(1, closed.status.success)
        assertEquals(1, server.report(1).closed)
        // The close answer carries the report list, which must no longer contain report 1.
        assertTrue(closed.data.none { it.id == 1 })
        val pasal = answer(RestApi.JATANRAS.create(Pasal::class.java).listPasal(token))
        assertEquals(listOf("Pasal 362 KUHP", "Pasal 363 KUHP", "Pasal 365 KUHP"), pasal.List.map { it.PasalName })
        val users = answer(RestApi.JATANRAS.create(Command::class.java).listCcUser(token))
        // Only users 102 and 103 are listed, in that order.
        assertEquals(listOf(102, 103), users.data.map { it.ccUser })
    }
}
