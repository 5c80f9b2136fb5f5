/*
 * Tests the cards list that QUpMainActivity shows. The list holds the server's cards plus a Cash
 * row, and affiliate cards go to a second tab. Choosing a row's radio button makes that card the
 * default. Deleting through the list's choice action mode passes the default on to a remaining
 * card. setUp puts two personal cards on the server, and each change is checked in the list, in
 * UserInfoDB and on the server. serverDefault reads the server's default card for the polling
 * checks.
 */
package com.mivitra.taxi.client.feature.payment;

import static com.mivitra.taxi.client.feature.payment.Passenger.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.SignedIn;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.host.Host;

import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CardManagerFragmentTest {
	private Host host;

	@Before
	public void setUp() throws Exception {
		host = new Host();
		SignedIn.signIn(host, Passenger.PHONE);
		Passenger.addCard(host, "4111111111111111", false);
		// Two personal cards exist before each test, so the personal list has three rows counting
		// Cash.
		Passenger.addCard(host, "5555555555554444", false);
	}

	@After
	public void tearDown() {
		host.close();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static boolean isDefault(View row) {
		// The cbDefault radio button in a row shows whether that card is the default.
		return ((RadioButton) row.findViewById(R.id.cbDefault)).isChecked();
	}

	@Test
	public void listsTheServersCards() {
		QUpMainActivity main = Passenger.openCards(host);
		ListView cards = main.findViewById(R.id.lvCard);
		assertEquals(3, cards.getCount());
		assertEquals("Personal card", text(row(cards, 0), R.id.tvCardHolder));
		assertEquals("XXXXXXXXXXXX1111", text(row(cards, 0), R.id.tvCardNumber));
		assertEquals("XXXXXXXXXXXX4444", text(row(cards, 1), R.id.tvCardNumber));
		assertEquals("Cash", text(row(cards, 2), R.id.tvCardHolder));
		// Cash comes last in the list and is the default before any card is chosen.
		assertTrue(isDefault(row(cards, 2)));
		assertFalse(isDefault(row(cards, 0)) || isDefault(row(cards, 1)));
		// With no affiliate tab, the tab strip stays hidden.
		assertEquals(View.GONE, main.findViewById(R.id.pagerTabStrip).getVisibility());
		assertEquals(3, UserInfoDB.getInstance(main).getCreditCards(false).size());
	}

	@Test
	public void affiliateCardsHaveTheirOwnTab() throws Exception {
		host.server.setCardSettings(true, true);
		// The card settings are turned on first, then an affiliate card is added through the
		// Passenger helper.
		Passenger.addCard(host, "378282246310005", true);
		QUpMainActivity main = Passenger.openCards(host);
		TabLayout tabs = main.findViewById(R.id.pagerTabStrip);
		assertEquals(View.VISIBLE, tabs.getVisibility());
		assertEquals("Affiliate cards", tabs.getTabAt(1).getText().toString());
		Fragment manager = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// The card manager's child fragments are the two pages: personal at 0 and affiliate at 1.
		List<Fragment> pages = manager.getChildFragmentManager().getFragments();
		assertEquals(2, pages.size());
		ListView affiliate = pages.get(1).getView().findViewById(R.id.lvCard);
		assertEquals(1, affiliate.getCount());
		assertEquals("XXXXXXXXXXXX0005", text(row(affiliate, 0), R.id.tvCardNumber));
		// The personal page still shows its two cards plus Cash, so the affiliate card is listed
		// only on its own page.
		assertEquals(3, ((ListView) pages.get(0).getView().findViewById(R.id.lvCard)).getCount());
	}

	@Test
	public void setsTheDefaultCard() throws Exception {
		QUpMainActivity main = Passenger.openCards(host);
		ListView cards = main.findViewById(R.id.lvCard);
		row(cards, 1).findViewById(R.id.cbDefault).performClick();
		assertTrue(host.runUntil(() -> isDefault(row(cards, 1)), 5000));
		assertFalse(isDefault(row(cards, 0)) || isDefault(row(cards, 2)));
		assertEquals("XXXXXXXXXXXX4444", UserInfoDB.getInstance(main).getCreditCardDefault(false).getCardMask());
		// The server gets the new default through the host loop, so it is polled.
		assertTrue(host.runUntil(() -> serverDefault().equals("XXXXXXXXXXXX4444"), 5000));
	}

	private String serverDefault() {
		// Checked JSON exceptions are wrapped in IllegalStateException so the method can be called
		// from the BooleanSupplier lambdas.
		try {
			JSONArray cards = Passenger.serverCards(host);
			for (int i = 0; i < cards.length(); i++) {
				if (cards.getJSONObject(i).getBoolean("isDefaultCard")) {
					return cards.getJSONObject(i).getString("cardMask");
				}
			}
			// An empty string means no card on the server is marked as default.
			return "";
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void deletesSelectedCardsAndANewDefaultFollows() throws Exception {
		QUpMainActivity main = Passenger.openCards(host);
		ListView cards = main.findViewById(R.id.lvCard);
		// Making the 1111 card the default first means the delete below removes the default card.
		row(cards, 0).findViewById(R.id.cbDefault).performClick();
		assertTrue(host.runUntil(() -> serverDefault().equals("XXXXXXXXXXXX1111"), 5000));
		// A card checked in a mode that is closed without deleting is not deleted later.
		cards.setItemChecked(1, true);
		((ActionMode) ReflectionHelpers.getField(cards, "mChoiceActionMode")).finish();
		cards.setItemChecked(0, true);
		ActionMode mode = ReflectionHelpers.getField(cards, "mChoiceActionMode");
		// Runs the delete item of the mode's menu, as if it were tapped, with only row 0 checked.
		mode.getMenu().performIdentifierAction(R.id.actionDelete, 0);
		// Two rows remain, the 4444 card and Cash, and the 4444 card takes over as the default in
		// the list, in UserInfoDB and on the server.
		assertTrue(host.runUntil(() -> cards.getCount() == 2, 5000));
		assertEquals("XXXXXXXXXXXX4444", text(row(cards, 0), R.id.tvCardNumber));
		assertTrue(isDefault(row(cards, 0)));
		assertEquals("XXXXXXXXXXXX4444", UserInfoDB.getInstance(main).getCreditCardDefault(false).getCardMask());
		assertTrue(host.runUntil(() -> serverDefault().equals("XXXXXXXXXXXX4444"), 5000));
		assertEquals(1, Passenger.serverCards(host).length());
	}
}
