/*
 * Home screen: its buttons open the field-report and routine-work forms, and the options menu
 * offers logout, which calls APP.STORE.Logout and closes the screen. APP is cast from the
 * Application in onCreate, so the application class must be AppDelegate.
 */
package it.misanor.siimanutenzione;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class PrincipaleActivity extends Activity {

	public Context contesto;
	public AppDelegate APP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contesto = getContext();
		setContentView(R.layout.principale);
		APP=(AppDelegate)getApplication();

	}

	public void Logout() {
		APP.STORE.Logout();
		finish();
	}
	
	public void Sopralluogo(View v) {
		Intent intent = new Intent(contesto, FormSopralluogoActivity.class);
		startActivity(intent);
	}

	public void MostraOrdinaria(View v) {
		Intent intent = new Intent(contesto, FormOrdinariaActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menuprincipale, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Logout returns true here to mark the item handled; any other item goes to the default
		// handling.
		case R.id.action_logout:
			Logout();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private Context getContext() {
		return (getParent() != null) ? getParent() : this;
	}
}
