/*
 * Drives the NFC card tools in Robolectric against a local test server, and unit-checks the rules
 * they rest on: yuan-to-fen amounts, auth data, template parsing, the DES MAC and RSA encryption.
 * Before each test the setup points HttpClient2 at the server, issues two new cards, opens an
 * account with 10000 fen tied to the main card, and stores the account's id and token in
 * AppSettings as a logged-in session. A card tap is a tech-discovered intent carrying a simulated
 * card's tag, followed by idling. Outcomes are read from the latest alert dialog and from the
 * server's balances.
 */
package com.bp.nfc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bp.nfc.a.HttpClient2;
import com.bp.nfc.b.AppSettings;
import com.bp.nfc.crypto.DesMac;
import com.bp.nfc.crypto.RsaCodec;
import com.project.purse.AppTestBase;
import com.project.purse.R;
import com.project.purse.card.SimulatedCard;
import com.project.purse.server.CardToolEndpoints;
import com.vellevan.ShadowCardIsoDep;

import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The card tools: top up a card, allocate by a template, ask a bank card's balance; the rules they rest on. */
@Config(shadows = ShadowCardIsoDep.class)
public class CardToolsTest extends AppTestBase {
    /**
     * Static, so it keeps counting across tests and every setup gets unused card numbers: 88 and
     * then the count padded to fourteen digits, so a count of 3 gives 88 followed by
     * 00000000000003.
     */
    private static int cards;
    /**
     * Rebuilt by the setup for every test: main and prepaid are the simulated cards numbered
     * mainNo and prepaidNo, and acct is the account opened against the main card.
     */
    private CardToolEndpoints tools;
    private String mainNo, prepaidNo;
    private SimulatedCard main, prepaid;
    private CardToolEndpoints.Acct acct;

    @Before
    public void cardTools() {
        // Declares the NFC system feature on the shadow package manager, so code that asks the
        // package manager for NFC finds it present.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // SERVER_URL is a static field, so each test aims it at this run's server port plus the
        // card-tool path before any screen makes a request.
        HttpClient2.SERVER_URL = "http://127.0.0.1:" + server.port() + CardToolEndpoints.PATH;
        tools = CardToolEndpoints.of(server);
        mainNo = String.format("88%014d", ++cards);
        prepaidNo = String.format("88%014d", ++cards);
        main = tools.issueCard(mainNo);
        prepaid = tools.issueCard(prepaidNo);
        // The account starts with 10000 fen; the balance checks below read what an allocation took
        // from it.
        acct = tools.openAccount(10000, mainNo);
        // the tests below that start a tool directly stand for a user logged in at CardLoginActivity
        AppSettings.accountId = String.valueOf(acct.id);
        AppSettings.sessionToken = acct.token;
    }

    /**
     * Hands the card over as the NFC dispatcher would, as a new intent with the tag extra. It then
     * idles the main looper so the activity's handling and any dialog it shows are done before the
     * caller asserts.
     */
    private static void tap(ActivityController<?> c, SimulatedCard card) {
        c.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, card.tag()));
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Joins the latest dialog's title and message with ": ", which is the form the assertions
     * compare against.
     */
    private static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage();
    }

    private static JSONObject reply() {
        // Parses what follows the first ": " as JSON. It therefore suits only a dialog whose
        // message is the server's JSON object and whose title holds no ": ". alert() is read
        // twice, and both reads see the same dialog.
        return JSONObject.parseObject(alert().substring(alert().indexOf(": ") + 2));
    }

    @Test
    public void logInAndTopUpACardAuthorisedByTheMainCard() {
        // Clears the session the setup stored, so this test has to log in through the screen.
        AppSettings.accountId = AppSettings.sessionToken = null;
        CardLoginActivity login = launch(CardLoginActivity.class);
        type(login, R.id.bp_login_account, String.valueOf(acct.id));
        // A wrong password (the right one with "0" appended) must be refused first; the same
        // screen then logs in with the right password.
        type(login, R.id.bp_login_password, acct.password + "0");
        click(login, R.id.bp_login);
        assertEquals("登录失败: _error:账户或密码错误", alert());
        type(login, R.id.bp_login_password, acct.password);
        click(login, R.id.bp_login);
        click(login, R.id.bp_card_write);
        // The controller is built from the intent the login screen started, so the write screen
        // gets the same extras it would on a device.
        ActivityController<CardWriteActivity> c = Robolectric.buildActivity(CardWriteActivity.class, started(CardWriteActivity.class)).setup();
        CardWriteActivity a = c.get();
        // The first tap names the card to be credited; its number fills the card field.
        tap(c, prepaid);
        assertEquals(prepaidNo, text(a, R.id.abc_btn_borderless_material));
        type(a, R.id.abc_btn_check_to_on_mtrl_000, "1.5");
        click(a, R.id.abc_btn_check_to_on_mtrl_015);
        // The second tap, by the main card, authorises the allocation of 1.5 yuan, which reaches
        // the server as 150 fen.
        tap(c, main);
        assertTrue(alert(), alert().startsWith("分配成功"));
        assertEquals(150, reply().getJSONArray("cards").getJSONObject(0).getIntValue("balance"));
        assertEquals(150, tools.balance(prepaidNo));
        // The amount comes out of the account: 10000 − 150 = 9850.
        assertEquals(9850, tools.accountBalance(acct.id));
    }

    @Test
    public void loadTemplatesPickOneAndAllocate() {
        // A third card, beyond the two from the setup, so the template spreads its amount over two
        // cards.
        String otherNo = String.format("88%014d", ++cards);
        tools.issueCard(otherNo);
        // LinkedHashMap keeps the prepaid card ahead of the other in the template.
        Map<String, Long> amounts = new LinkedHashMap<>();
        amounts.put(prepaidNo, 2000L);
        amounts.put(otherNo, 500L);
        long id = tools.addTemplate(acct.id, "月度分配", amounts);
        ActivityController<TemplateAssignActivity> c = Robolectric.buildActivity(TemplateAssignActivity.class).setup();
        ListView list = c.get().findViewById(R.id.abc_ab_share_pack_mtrl_alpha);
        // The list holds only the template added above for this account.
        assertEquals(1, list.getCount());
        AppTestBase.tapItem(list, 0);
        // The toast names the row position, the template's id and its name.
        assertEquals("你选择了第0个，模板ID：" + id + " 模板名:月度分配", ShadowToast.getTextOfLatestToast());
        tap(c, main);
        assertTrue(alert(), alert().startsWith("分配成功"));
        // The total is 2000 + 500 = 2500, and the account falls from 10000 to 7500.
        assertEquals(2500, reply().getIntValue("total"));
        assertEquals(2000, tools.balance(prepaidNo));
        assertEquals(7500, tools.accountBalance(acct.id));
        assertEquals(500, tools.balance(otherNo));
    }

    @Test
    public void readABankCardAndAskItsBalance() {
        ActivityController<NfcPayActivity> c = Robolectric.buildActivity(NfcPayActivity.class).setup();
        NfcPayActivity a = c.get();
        // The track starts with the card number, then a D, then the second value given to the
        // card, as the check on the request's track shows.
        tap(c, new SimulatedCard("6228480012345678901", "2512"));
        assertEquals("6228480012345678901", text(a, R.id.abc_ic_star_half_black_16dp));
        type(a, R.id.abc_ic_star_half_black_36dp, "123456");
        // Queries are appended to a list, so the one this click adds sits at index before.
        int before = tools.balanceQueries.size();
        click(a, R.id.abc_ic_voice_search_api_material);
        // The inquiry is not done when the click returns, so the test polls until the server has
        // logged it.
        waitFor("the balance inquiry", () -> tools.balanceQueries.size() > before);
        JSONObject q = tools.balanceQueries.get(before);
        assertEquals("123456", q.getJSONObject("request").getString("pin"));
        assertTrue(q.getJSONObject("request").getString("track").startsWith("6228480012345678901D2512"));
        // The logged reply carries the response code the server sent back.
        assertEquals("91", q.getJSONObject("reply").getString("respCode"));
    }

    @Test
    public void amountIsSentInFen() {
        // Built without intent extras; the card number is typed by hand below.
        CardWriteActivity a = Robolectric.buildActivity(CardWriteActivity.class).setup().get();
        type(a, R.id.abc_btn_borderless_material, prepaidNo);
        // Each pair is the yuan typed and the fen stored as a string in AppSettings.amount: 15 →
        // 1500, 1.5 → 150, 0.05 → 5.
        for (String[] yuanFen : new String[][]{{"15", "1500"}, {"1.5", "150"}, {"0.05", "5"}}) {
            type(a, R.id.abc_btn_check_to_on_mtrl_000, yuanFen[0]);
            click(a, R.id.abc_btn_check_to_on_mtrl_015);
            assertEquals(yuanFen[1], AppSettings.amount);
        }
        // A click also copies the typed card number into AppSettings.cardNumber.
        assertEquals(prepaidNo, AppSettings.cardNumber);
    }

    @Test
    public void authDataAndOnlyTheMainCardAuthorises() {
        // Auth data is the input's bytes in hex, then 80 and zero bytes up to a multiple of eight
        // bytes. The eight bytes of "12345678" get a whole extra block, 16 bytes in all, while
        // "ABC" gets 80 and four zeros, 8 bytes in all.
        assertEquals("31323334353637388000000000000000", AppSettings.buildAuthData("12345678"));
        assertEquals("4142438000000000", AppSettings.buildAuthData("ABC"));
        ActivityController<CardWriteActivity> c = Robolectric.buildActivity(CardWriteActivity.class).setup();
        type(c.get(), R.id.abc_btn_borderless_material, prepaidNo);
        type(c.get(), R.id.abc_btn_check_to_on_mtrl_000, "2");
        click(c.get(), R.id.abc_btn_check_to_on_mtrl_015);
        // Here the prepaid card itself is tapped as the authoriser; it is refused and nothing is
        // credited.
        tap(c, prepaid);
        assertEquals("分配失败: _error:主卡授权失败", alert());
        assertEquals(0, tools.balance(prepaidNo));
    }

    @Test
    public void templatesParse() {
        // An id sent as the number 3 or as the string "4" comes back as a string either way.
        List<Map<String, String>> t = AppSettings.parseTemplates("[{\"id\":3,\"name\":\"A\"},{\"id\":\"4\",\"name\":\"B\"}]");
        assertEquals(2, t.size());
        assertEquals("3", t.get(0).get("id"));
        assertEquals("B", t.get(1).get("name"));
        // Input that is not JSON, such as "_error", yields an empty list.
        assertTrue(AppSettings.parseTemplates("_error").isEmpty());
    }

    @Test
    public void desMacOverWholeBlocks() throws Exception {
        byte[] key = "0123456789ABCDEF".getBytes();
        byte[] msg = "16 bytes message".getBytes();
        // The expected MAC is computed here. For each 8-byte block, the running 16-byte key is
        // widened to a 24-byte K1 K2 K1 triple-DES key, the block and its bitwise complement are
        // each encrypted, and the two results form the next key. After the last block, that key is
        // the MAC; the 16-byte message takes two rounds.
        byte[] k = key;
        for (int i = 0; i < msg.length; i += 8) {
            byte[] block = Arrays.copyOfRange(msg, i, i + 8), inv = new byte[8];
            for (int j = 0; j < 8; j++) inv[j] = (byte) ~block[j];
            byte[] k3 = new byte[24];
            // Copies bytes 0–15, then bytes 0–7 again at the end, giving K1 K2 K1.
            System.arraycopy(k, 0, k3, 0, 16);
            System.arraycopy(k, 0, k3, 16, 8);
            Cipher ede = Cipher.getInstance("DESede/ECB/NoPadding");
            ede.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k3, "DESede"));
            k = new byte[16];
            System.arraycopy(ede.doFinal(block), 0, k, 0, 8);
            System.arraycopy(ede.doFinal(inv), 0, k, 8, 8);
        }
        assertArrayEquals(k, DesMac.macData(key, msg));
        // a last part block is padded with zeros
        byte[] part = Arrays.copyOf(msg, 5);
        // Five bytes give the same MAC as those five followed by three zero bytes.
        assertArrayEquals(DesMac.macData(key, Arrays.copyOf(part, 8)), DesMac.macData(key, part));
    }

    @Test
    public void rsaEncryptsWithTheModulusItIsGiven() throws Exception {
        // The key pair comes back as a raw Map keyed "public" and "private".
        Map keys = RsaCodec.generateRsaKeyPair();
        // Only the modulus goes in, as a decimal string, together with the text to encrypt; the
        // result is hex.
        String hex = RsaCodec.rsaEncrypt(((RSAPublicKey) keys.get("public")).getModulus().toString(), "123456");
        Cipher rsa = Cipher.getInstance("RSA/ECB/NoPadding");
        rsa.init(Cipher.DECRYPT_MODE, (RSAPrivateKey) keys.get("private"));
        // packHex turns the hex text back into the cipher bytes. With NoPadding the decrypted
        // block is as long as the modulus, and trim() drops the zero bytes around the text.
        assertEquals("123456", new String(rsa.doFinal(RsaCodec.packHex(hex.getBytes(), hex.length()))).trim());
    }
}
