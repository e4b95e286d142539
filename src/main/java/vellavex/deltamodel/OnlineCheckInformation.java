/*
 * Carries asynchronous online-check errors as a map from user name to a set of strings. The setter
 * stores the given map reference and the getter returns that same reference.
 */
package vellavex.deltamodel;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

import vi.annotations.nodsl.base.DTO;

@DTO
public class OnlineCheckInformation implements Serializable {

	private static final long serialVersionUID = 5616884732444582979L;
	/**
	 * Null until setAsyncOnlineCheckErrors is called, and a caller's later changes to the passed
	 * map show through here.
	 */
	private Map<String, Set<String>> _userNameToRuleWithErrorXMMID;

	
	public void setAsyncOnlineCheckErrors(Map<String, Set<String>> asyncExecutionErrors) {
		_userNameToRuleWithErrorXMMID = asyncExecutionErrors;
	}
	
	public Map<String, Set<String>> getAsyncOnlineCheckErrors() {
		return _userNameToRuleWithErrorXMMID;
	}
}
