/*
 * Shows a login form for one campus or, when credentials for that campus are already stored, skips
 * the form and reports success to the host activity. A click on the button checks both fields,
 * builds a Login request with campus flags and runs a LoginTask. The task reports back through
 * onResult, which moves to the UI thread and either notifies the host or shows an error and makes
 * the button clickable again. The form views are assigned only when the form is prepared, so
 * onResult depends on that path of onCreateView having run.
 */
package app.courses;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalroren.IOU.R;

import app.courses.model.CourseRequest;
import app.callbacks.LoginHost;
import app.callbacks.LoginListener;
import app.moodle.ResultCode;
import app.moodle.ServiceResult;
import enums.RequestTypes;

/**
 * a fragment which shows the login form for adding a user
 *
 */
public final class LoginDialogFragment extends DialogFragment implements LoginListener {

	public Button loginButton;
	public EditText passwordField, usernameField;
	public ProgressBar progressBar;
	public TextView statusText;
	/**
	 * Read in onCreate from the "Campus" argument, then used for the dialog title, the credential
	 * lookup and the request flags.
	 */
	public String campus;

	
	/**
	 * gets a result of a logintask
	 */
	@Override
	public void onResult(final ServiceResult result) {
		// With no activity the fragment is detached, so the result is dropped.
		if (getActivity() == null) return;
		else
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (result.status == ResultCode.Successful){
						// Checked again because the fragment can detach between posting the
						// Runnable and running it.
						if (getActivity() != null)
							((LoginHost) getActivity()).onLoginSuccess();
					}
					else if (result.status == ResultCode.WrongLoginData) {
						statusText.setText("Invalid Username or Password");
						statusText.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
						usernameField.setBackgroundResource(R.drawable.edittext_error);
						passwordField.setBackgroundResource(R.drawable.edittext_error);
						loginButton.setClickable(true);
					}else if (result.status == ResultCode.ConnectionRefused ||
							result.status == ResultCode.IOException ||
							result.status == ResultCode.ConnectionTimeOut ||
							result.status == ResultCode.UnknownHostException){
						statusText.setText("Internet Problem! Check Internet");
						statusText.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
						loginButton.setClickable(true);
					}
					else if (result.status == ResultCode.InternetNotAvailable)	{
						statusText.setText("Internet not available!");
						statusText.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
						loginButton.setClickable(true);
					}else if (result.status == ResultCode.UserNameNotFound)	{
						statusText.setText("Invalid Username or Password!");
						statusText.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
						loginButton.setClickable(true);
					}
						else {
						// Any status not handled above is shown as its enum name.
						statusText.setText(result.status.toString());
						statusText.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
						loginButton.setClickable(true);
					}
				}
			});
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Embedded in a layout, the fragment has no dialog, so dialog mode is turned off before
		// super.onActivityCreated reads that setting.
		if (getDialog() == null)
			setShowsDialog(false);
		super.onActivityCreated(savedInstanceState);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// get campus from arguments
		Bundle args = getArguments();
		// An arguments bundle with a "Campus" entry must be supplied when the fragment is created.
		this.campus = (String) args.get("Campus");
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// fill login dialog
		View view = inflater.inflate(R.layout.dialog_login, container, false);
 
		
		// Added into a layout rather than shown, the fragment has no dialog to title.
		if (getDialog() != null)
			this.getDialog().setTitle("Login to "+campus);
		
		// get user credentials
		String[] credentials = CredentialStore.getCredentials(inflater.getContext(), campus);

		// if not present, prepare login form
		if (credentials[0] == null) {

			// find the form views
			progressBar = ((ProgressBar) view.findViewById(R.id.progressBarLoginDialog));
			statusText = ((TextView) view.findViewById(R.id.textViewLoginStatus));

			usernameField = ((EditText) view.findViewById(R.id.editTextDialogUsername));

			passwordField = ((EditText) view.findViewById(R.id.editTextDialogPassword));

			loginButton = ((Button) view.findViewById(R.id.buttonLoginDialog));
			loginButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {


					// The username is lowercased and trimmed, but the password is sent exactly as
					// typed.
					final String username = usernameField.getText().toString().toLowerCase().trim();

					final String password = passwordField.getText().toString();


					//Check if illegal input
					if(username.length() == 0) {

						// An empty field only gets the error background; no request is sent and
						// the button stays clickable.
						usernameField.setBackgroundResource(R.drawable.edittext_error);

					}else{

						if(password.length() == 0) {

							passwordField.setBackgroundResource(R.drawable.edittext_error);

						}else {

							CourseRequest requestService = new CourseRequest();
							requestService.credentials = new String[] { username,  password };
							statusText.setText("Logging you in..");
							statusText.setVisibility(View.VISIBLE);

							// set request type and campus flags
							requestService.type = RequestTypes.Login.type;
							// The first flag is true only when the campus is exactly "Degree" and
							// the second is its negation, so "Diploma" gives {false, true}.
							requestService.flags = new boolean[] { campus.contentEquals("Degree"), !campus.contentEquals("Degree") };
							progressBar.setVisibility(View.VISIBLE);
							// The button stays disabled until onResult handles a failed login.
							loginButton.setClickable(false);

							// The task receives this fragment as its listener, which is how
							// onResult gets called.
							new LoginTask(LoginDialogFragment.this,  getActivity()).execute(requestService);

						}
					}
					


				}
			});
		}

		// redirect logged in user to home screen
		else {
			// The already-inflated view is still returned, with none of the form views wired.
			Toast.makeText(inflater.getContext(), "You are already logged in " +campus, Toast.LENGTH_LONG).show();
			if (getActivity() != null)
				((LoginHost) getActivity()).onLoginSuccess();
		}

		return view;
	}
}
