package com.belnovel.mobile;

import com.belnovel.util.Logger;

import java.io.Serializable;

public class Credentials implements Serializable {

	/**
	 * A fixed UID, because Credentials are serialized inside the session file.
	 */
	static final long serialVersionUID = -1;
    protected static Logger logger = new Logger(true);
    
    private String userId, orgId, token;
	
	/**
	 * Arguments come in orgId, userId, token order, which differs from the field declaration
	 * order.
	 */
	public Credentials(String orgId, String userId, String token) {
		this.userId = userId;
		this.orgId = orgId;
		this.token = token;
	}
	
	public String getUserId() {
		return userId;
	}
	public String getOrgId() {
		return orgId;
	}
	public String getToken() {
		return token;
	}

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }

        Credentials creds = (Credentials) obj;
        return creds.orgId.equals(orgId) && creds.userId.equals(userId) && creds.token.equals(token);
    }
}
