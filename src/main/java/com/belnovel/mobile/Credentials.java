/*
 * Holds the org id, user id and token, and is serialized inside the saved session. Equality and
 * hashing cover all three fields, and null fields are allowed.
 */
package com.belnovel.mobile;

import com.belnovel.util.Logger;

import java.io.Serializable;
import java.util.Objects;

public class Credentials implements Serializable {

	/**
	 * A fixed id keeps previously saved sessions readable by Java serialization while the fields
	 * stay compatible.
	 */
	static final long serialVersionUID = -1;
    protected static Logger logger = new Logger(true);
    
    private String userId, orgId, token;
	
	/**
	 * Arguments run org, user, token, an order that differs from the field declaration.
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
        if (!(obj instanceof Credentials))
        {
            return false;
        }

        Credentials creds = (Credentials) obj;
        return Objects.equals(creds.orgId, orgId) && Objects.equals(creds.userId, userId) && Objects.equals(creds.token, token);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(orgId, userId, token);
    }
}
