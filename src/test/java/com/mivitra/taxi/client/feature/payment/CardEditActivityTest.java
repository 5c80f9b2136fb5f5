package com.mivitra.taxi.client.feature.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.menu.MenuAdapter;
import com.mivitra.taxi.client.core.model.user.CreditCard;
import com.mivitra.taxi.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CardEditActivityTest {
	private Host host;

	@Before
	public void setUp() throws Exception {
		host = new Host();
		Passenger.signIn(host);
	}

	@After
	public void tearDown() {
		host.close();
	}

	@Test
	public void addsCard() {
		QUpMainActivity main = Robolectric.buildActivity(QUpMainActivity.class).setup().get();
		host.runUntil(() -> false, 1000);
		ListView drawer = main.findViewById(R.id.left_drawer);
		int position = ((MenuAdapter) drawer.getAdapter()).getPositionById(1);
		drawer.performItemClick(drawer.getChildAt(position), position, position);
		assertTrue(host.runUntil(() -> main.findViewById(R.id.btn_add_personal_card) != null
				&& main.findViewById(R.id.btn_add_personal_card).getVisibility() == View.VISIBLE, 5000));
		ListView cards = main.findViewById(R.id.lvCard);
		main.findViewById(R.id.btn_add_personal_card).performClick();
		CardEditActivity edit = (CardEditActivity) Host.follow(main);
		host.runUntil(() -> false, 1000);
		System.out.println("zip " + edit.findViewById(R.id.edtPostalCode).getVisibility());
		((EditText) edit.findViewById(R.id.edtCardHolder)).setText("Ann Lee");
		EditText number = edit.findViewById(R.id.edtCardNumber);
		number.requestFocus();
		number.setText("378282246310005");
		System.out.println("focus " + edit.getCurrentFocus());
		EditText exp = edit.findViewById(R.id.edtExpDate);
		exp.setText("");
		exp.append("1");
		exp.append("2");
		exp.append("4");
		exp.append("0");
		System.out.println("exp " + exp.getText());
		((EditText) edit.findViewById(R.id.edtCVV)).setText("1234");
		((EditText) edit.findViewById(R.id.edtPostalCode)).setText("20001");
		shadowOf(edit).clickMenuItem(R.id.actionDone);
		host.runUntil(() -> edit.isFinishing(), 5000);
		System.out.println("toast " + ShadowToast.getTextOfLatestToast() + " finishing " + edit.isFinishing());
		host.runUntil(() -> false, 1000);
		System.out.println("rows " + cards.getAdapter().getCount());
		for (CreditCard c : UserInfoDB.getInstance(main).getCreditCards(false)) System.out.println("DB " + c.getCardMask() + " " + c.isDefault() + " " + c.getCardType());
	}
}
