/*
 * Part of the stand-in for the PSA hub and regional servers (see PSAServer): the hub's account services
 * (port PSAUserAccount.DefaultBasePort) -- log in and renew a session, create a user, reset and change a
 * password, delete an account, list the users.
 */
package psaserver;

import com.melritix.apha.uac.PSAChangePasswordRequest;
import com.melritix.apha.uac.PSACreateUserRequest;
import com.melritix.apha.uac.PSADeleteAccountRequest;
import com.melritix.apha.uac.PSAExtendedUser;
import com.melritix.apha.uac.PSAGetUsersRequest;
import com.melritix.apha.uac.PSAGetUsersResponse;
import com.melritix.apha.uac.PSALoginRequest;
import com.melritix.apha.uac.PSALoginResponse;
import com.melritix.apha.uac.PSARenewSessionRequest;
import com.melritix.apha.uac.PSARenewSessionResponse;
import com.melritix.apha.uac.PSAResetPasswordRequest;
import com.melritix.apha.uac.PSAResetPasswordResponse;
import com.melritix.apha.uac.PSASessionInfo;
import com.melritix.apha.uac.PSASimpleUser;
import com.melritix.apha.uac.PSAUserAccount;
import com.melritix.util.gui.WSGenericResponse;

public class UACServices {

	private PSAServerState State;

	public UACServices(PSAServerState state) { State = state; }

	public void Register(PSAServer server) {
		server.Register(PSALoginRequest.DefaultServiceName, this::Login);
		server.Register(PSARenewSessionRequest.DefaultServiceName, this::RenewSession);
		server.Register(PSACreateUserRequest.DefaultServiceName, this::CreateUser);
		server.Register(PSAResetPasswordRequest.DefaultServiceName, this::ResetPassword);
		server.Register(PSAChangePasswordRequest.DefaultServiceName, this::ChangePassword);
		server.Register(PSADeleteAccountRequest.DefaultServiceName, this::DeleteAccount);
		server.Register(PSAGetUsersRequest.DefaultServiceName, this::GetUsers);
	}

	/** A known user with the right password gets a new session, the account type and the coverage. */
	public String Login(PSAServer.Call call) {
		PSALoginRequest req = PSALoginRequest.ParseQueryParameters(call.Query);
		PSALoginResponse rv = new PSALoginResponse();
		PSAUserAccount user = State.Users.get(req.Username);

		if ((user == null) || !user.Credentials.Password.equals(req.Password)) {
			rv.SetError("wrong user name or password");
		} else {
			rv.Status = WSGenericResponse.WSStatusTypes.OK;
			rv.SessionInfo.CopyFrom(State.OpenSession(user.Credentials.Username));
			rv.AccountType = user.AccessType;
			rv.Coverage.UserName = user.Credentials.Username;
			rv.Coverage.Regions.CopyFrom(user.Coverage);
		}
		return rv.ToXMLString();
	}

	/** An open session is replaced by a new one. */
	public String RenewSession(PSAServer.Call call) {
		PSARenewSessionRequest req = PSARenewSessionRequest.ParseQueryParameters(call.Query);
		PSARenewSessionResponse rv = new PSARenewSessionResponse();
		PSASessionInfo session = State.RenewSession(req.SessionCode);

		if (session == null) {
			rv.SetError(PSAServerState.UnknownSession);
		} else {
			rv.Status = WSGenericResponse.WSStatusTypes.OK;
			rv.SessionInfo.CopyFrom(session);
		}
		return rv.ToXMLString();
	}

	/**
	 * A new Client account with no coverage yet, for a free user name and long enough name and
	 * password; it may log in at once.
	 */
	public String CreateUser(PSAServer.Call call) {
		PSACreateUserRequest req = PSACreateUserRequest.ParseQueryParameters(call.Query);
		WSGenericResponse rv = new WSGenericResponse();

		if (req.Username.length() < PSAUserAccount.MinimumUserNameLength) { rv.SetError("the user name needs at least " + PSAUserAccount.MinimumUserNameLength + " characters"); }
		else if (req.Password.length() < PSAUserAccount.MinimumPasswordLength) { rv.SetError("the password needs at least " + PSAUserAccount.MinimumPasswordLength + " characters"); }
		else if (State.Users.containsKey(req.Username)) { rv.SetError("user '" + req.Username + "' exists"); }
		else {
			PSAUserAccount user = new PSAUserAccount(req.Username);
			user.Credentials.Password = req.Password;
			user.Credentials.EmailAddress = req.EmailAddress;
			user.AccessType = PSAUserAccount.PSAAccessTypes.Client;
			State.Users.put(user.Credentials.Username, user);
			rv.Status = WSGenericResponse.WSStatusTypes.OK;
		}
		return rv.ToXMLString();
	}

	/**
	 * Marks a known user's account as reset (the password stays valid until a reset is verified) and
	 * answers with the address the reset mail goes to.
	 */
	public String ResetPassword(PSAServer.Call call) {
		PSAResetPasswordRequest req = PSAResetPasswordRequest.ParseQueryParameters(call.Query);
		PSAResetPasswordResponse rv = new PSAResetPasswordResponse();
		PSAUserAccount user = State.Users.get(req.Username);

		if (user == null) { rv.SetError("unknown user '" + req.Username + "'"); }
		else {
			user.Reset = true;
			user.ResetTS = System.currentTimeMillis();
			rv.Status = WSGenericResponse.WSStatusTypes.OK;
			rv.EmailAddress = user.Credentials.EmailAddress;
		}
		return rv.ToXMLString();
	}

	/** The session's user gives the old password and a long enough new one, which replaces it. */
	public String ChangePassword(PSAServer.Call call) {
		PSAChangePasswordRequest req = PSAChangePasswordRequest.ParseQueryParameters(call.Query);
		WSGenericResponse rv = new WSGenericResponse();
		PSAUserAccount user = State.FindSession(req.SessionCode);

		if (user == null) { rv.SetError(PSAServerState.UnknownSession); }
		else if (!user.Credentials.Password.equals(req.OldPassword)) { rv.SetError("wrong password"); }
		else if (req.NewPassword.length() < PSAUserAccount.MinimumPasswordLength) { rv.SetError("the password needs at least " + PSAUserAccount.MinimumPasswordLength + " characters"); }
		else {
			user.Credentials.Password = req.NewPassword;
			user.Reset = false;
			rv.Status = WSGenericResponse.WSStatusTypes.OK;
		}
		return rv.ToXMLString();
	}

	/** The session's user, giving the password, is removed with all its sessions. */
	public String DeleteAccount(PSAServer.Call call) {
		PSADeleteAccountRequest req = PSADeleteAccountRequest.ParseQueryParameters(call.Query);
		WSGenericResponse rv = new WSGenericResponse();
		PSAUserAccount user = State.FindSession(req.SessionCode);

		if (user == null) { rv.SetError(PSAServerState.UnknownSession); }
		else if (!user.Credentials.Password.equals(req.Password)) { rv.SetError("wrong password"); }
		else {
			State.Users.remove(user.Credentials.Username);
			State.EndSessions(user.Credentials.Username);
			rv.Status = WSGenericResponse.WSStatusTypes.OK;
		}
		return rv.ToXMLString();
	}

	/** Every account, with its coverage if asked. */
	public String GetUsers(PSAServer.Call call) {
		PSAGetUsersRequest req = PSAGetUsersRequest.ParseQueryParameters(call.Query);
		PSAGetUsersResponse rv = new PSAGetUsersResponse();

		if (State.FindSession(req.SessionCode) == null) { rv.SetError(PSAServerState.UnknownSession); }
		else {
			for (PSAUserAccount cUser : State.Users.values()) {
				rv.Users.Items.put(cUser.Credentials.Username, req.IncludeCoverage ? new PSAExtendedUser(cUser) : new PSASimpleUser(cUser));
			}
			rv.Status = WSGenericResponse.WSStatusTypes.OK;
		}
		return rv.ToXMLString();
	}
}
