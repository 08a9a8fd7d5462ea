/*
 * Runs the WellarixApi and ApiClient calls against a StubServer started before each test on the
 * port picked by serverPort and stopped after it. A new server each time starts with no accounts,
 * so every test registers its own numbers through the verification-code flow, reading the code
 * with issuedCode as the SMS would show it. Replies come back as the beans the screens use
 * (LoginResBean, BaseResponsBean, UserBBTResponse), compared by return_code and their data.
 */
package com.wellarix.thermometer.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.wellarix.stubserver.StubServer;
import com.wellarix.thermometer.constants.NetworkConstants;
import com.wellarix.thermometer.entity.net.BaseResponsBean;
import com.wellarix.thermometer.entity.net.LoginResBean;
import com.wellarix.thermometer.entity.net.UserBBTResponse;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The API facade against the stand-in server on 127.0.0.1 (wellarix.server, a free port unless set). */
@RunWith(RobolectricTestRunner.class)
public class WellarixApiTest {

    /**
     * Computed once when the class loads, so all tests in the run share one port.
     */
    private static final int PORT = serverPort();
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    private static int serverPort() {
        if (System.getProperty("wellarix.server") == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                System.setProperty("wellarix.server", "http://127.0.0.1:" + socket.getLocalPort());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return URI.create(System.getProperty("wellarix.server")).getPort();
    }

    @Before
    public void start() throws IOException {
        // A 16-byte image and version "1.1", neither of which these tests fetch.
        server = new StubServer(PORT, new byte[16], "1.1");
        server.start();
    }

    @After
    public void stop() {
        // Null when the no-server test has already stopped it.
        if (server != null) server.stop();
    }

    /**
     * Takes alternating keys and values: form("uid", "7") gives one pair. An odd number of
     * arguments throws ArrayIndexOutOfBoundsException on the missing value.
     */
    private static List<NameValuePair> form(String... keyValues) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        for (int i = 0; i < keyValues.length; i += 2) list.add(new BasicNameValuePair(keyValues[i], keyValues[i + 1]));
        return list;
    }

    /**
     * Requests a code, then registers with the one the server issued, and fails the test unless
     * registration returns "0".
     */
    private String register(String mobile, String password) {
        WellarixApi.sendRegisterVerifyCode(form("mobile_number", mobile), context);
        LoginResBean res = (LoginResBean) WellarixApi.basicRegister(form("mobile_number", mobile,
                "verify_code", server.issuedCode(mobile), "pass_word", password), context);
        assertEquals("0", res.return_code);
        return res.return_data.uid;
    }

    @Test
    public void registrationNeedsTheIssuedCode() {
        assertEquals("0", ((BaseResponsBean) WellarixApi.sendRegisterVerifyCode(form("mobile_number", "13800000001"), context)).return_code);
        // Picks a code that surely differs from the issued one: "111111" when the issued code
        // happens to be "000000", else "000000".
        String wrong = server.issuedCode("13800000001").equals("000000") ? "111111" : "000000";
        LoginResBean refused = (LoginResBean) WellarixApi.basicRegister(form("mobile_number", "13800000001",
                "verify_code", wrong, "pass_word", "pw"), context);
        // The server removes a code only once it matches, so this refusal leaves the issued code
        // usable for the next attempt.
        assertEquals("1002", refused.return_code);
        LoginResBean ok = (LoginResBean) WellarixApi.basicRegister(form("mobile_number", "13800000001",
                "verify_code", server.issuedCode("13800000001"), "pass_word", "pw"), context);
        assertEquals("0", ok.return_code);
        assertTrue(ok.return_data.uid.length() > 0);
    }

    @Test
    public void loginRefusesAWrongPassword() {
        String uid = register("13800000002", "right");
        // A known number with the wrong password gives "1", not "1004", which is the code for an
        // unknown number.
        assertEquals("1", ((LoginResBean) ApiClient.localLogin(form("mobile_number", "13800000002", "pass_word", "wrong"), context)).return_code);
        assertEquals(uid, ((LoginResBean) ApiClient.localLogin(form("mobile_number", "13800000002", "pass_word", "right"), context)).return_data.uid);
    }

    @Test
    public void dayTemperaturesAreReadBackForTheirUserOnly() {
        String uid = register("13800000003", "pw");
        String other = register("13800000004", "pw");
        // One day's row, keyed by create_date; a later upload of the same date would replace it.
        String data = "[{\"uid\":\"" + uid + "\",\"create_date\":\"20250110\",\"temperature_value\":\"36.55\",\"is_adorn\":\"true\",\"is_fever\":\"false\"}]";
        assertEquals("0", ((BaseResponsBean) WellarixApi.uploadDayTemperature(form("uid", uid, "data", data), context)).return_code);
        UserBBTResponse mine = (UserBBTResponse) WellarixApi.getUserBaseTemperature(form("uid", uid), context);
        assertEquals("36.55", mine.return_data.get(0).temperature_value);
        // The second account uploaded nothing, so it gets an empty list, not the first user's row.
        assertEquals(0, ((UserBBTResponse) WellarixApi.getUserBaseTemperature(form("uid", other), context)).return_data.size());
    }

    @Test
    public void withoutServerTheScreensGetTheConnectionMessage() {
        server.stop();
        // Set to null so the @After method does not stop the server twice.
        server = null;
        // The client returns the message object itself in place of a response bean, so it is
        // compared directly.
        assertEquals(NetworkConstants.connectFailedMessage, ApiClient.localLogin(form("mobile_number", "1", "pass_word", "2"), context));
    }
}
