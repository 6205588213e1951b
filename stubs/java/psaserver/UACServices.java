/*
 * Part of the stand-in for the PSA hub and regional servers (see PSAServer): the hub's account services
 * (port PSAUserAccount.DefaultBasePort) -- log in and renew a session.
 */
package psaserver;

import com.melritix.apha.uac.PSALoginRequest;
import com.melritix.apha.uac.PSALoginResponse;
import com.melritix.apha.uac.PSARenewSessionRequest;
import com.melritix.apha.uac.PSARenewSessionResponse;
import com.melritix.apha.uac.PSASessionInfo;
import com.melritix.apha.uac.PSAUserAccount;
import com.melritix.util.gui.WSGenericResponse;

public class UACServices {

	private PSAServerState State;

	public UACServices(PSAServerState state) { State = state; }

	public void Register(PSAServer server) {
		server.Register(PSALoginRequest.DefaultServiceName, this::Login);
		server.Register(PSARenewSessionRequest.DefaultServiceName, this::RenewSession);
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
}
