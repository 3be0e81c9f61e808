package fr.pelnodex.pubreader.auth;

import app.di.AccountAuthenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * This class is a bound Service that handles Account Authentication requests.
 */
public class AccountService extends Service {
	
	/**
	 * Created in onCreate; onBind relies on that having run first.
	 */
	public AccountAuthenticator authenticator;
	
	@Override
	public final void onCreate() {
		authenticator = new AccountAuthenticator(this);
	}
	
	@Override
	public final void onDestroy() {}
	
	@Override
	public final IBinder onBind(Intent intent) {
		// Hands the authenticator binder to the account framework.
		return authenticator.getIBinder();
	}
}
