/*
 * Shows one intro page once the view exists. The page index stored in the fragment's arguments
 * under the key "IntroFragment" selects the picture, title and description for that page. Indices
 * 0 to 6 cover the seven pages that IntroActivity pages through. Any other value leaves the views
 * exactly as the layout defines them.
 */
package com.mivitra.taxi.client.feature.intro;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgFragment;

public class IntroFragment extends PsgFragment{
	@InjectView(R.id.imIntro)
	ImageView imIntro;
	@InjectView(R.id.titleIntro)
	TextView titleIntro;
	@InjectView(R.id.desIntro)
	TextView desIntro;
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The arguments Bundle must be set when the fragment is created. If the key is missing,
		// getInt returns 0 and the first page is shown.
		int position = getArguments().getInt("IntroFragment");
		switch (position) {
			case 0: {
				// Resource names are one-based while positions are zero-based: position 0 uses the
				// _1 drawable and strings, and position 6 uses the _7 set. The picture is applied
				// as the view's background.
				imIntro.setBackgroundResource(R.drawable.intro_pager_1);
				desIntro.setText(R.string.intro_des_1);
				titleIntro.setText(R.string.intro_title_1);
				break;
			}
	
			case 1: {
				imIntro.setBackgroundResource(R.drawable.intro_pager_2);
				desIntro.setText(R.string.intro_des_2);
				titleIntro.setText(R.string.intro_title_2);
				break;
			}
			
			case 2: {
				imIntro.setBackgroundResource(R.drawable.intro_pager_3);
				desIntro.setText(R.string.intro_des_3);
				titleIntro.setText(R.string.intro_title_3);
				break;
			}
			
			case 3: {
				imIntro.setBackgroundResource(R.drawable.intro_pager_4);
				desIntro.setText(R.string.intro_des_4);
				titleIntro.setText(R.string.intro_title_4);
				break;
			}
			
			case 4: {
				imIntro.setBackgroundResource(R.drawable.intro_pager_5);
				desIntro.setText(R.string.intro_des_5);
				titleIntro.setText(R.string.intro_title_5);
				break;
			}
			
			case 5: {
				imIntro.setBackgroundResource(R.drawable.intro_pager_6);
				desIntro.setText(R.string.intro_des_6);
				titleIntro.setText(R.string.intro_title_6);
				break;
			}
			case 6: {
				imIntro.setBackgroundResource(R.drawable.intro_pager_7);
				desIntro.setText(R.string.intro_des_7);
				titleIntro.setText(R.string.intro_title_7);
				break;
			}
			default: {
				break;
			}
			}
	}
	
	@Override
	protected int getLayoutResource() {
		return R.layout.intro_pager_item;
	}
}
