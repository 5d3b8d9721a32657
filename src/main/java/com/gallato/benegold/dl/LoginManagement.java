/*
 * Checks a member's code and password by calling USP_MemberLogin over a fresh connection, which
 * try-with-resources closes afterwards.
 */
package com.gallato.benegold.dl;

import com.gallato.benegold.mssql.SqlManager;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;

public class LoginManagement {

    /**
     * True when the member code and password match a member; false otherwise or without a
     * connection.
     */
    public boolean isLoginMemberSuccessful(String memberCode, String password) {
        Connection cn = new SqlManager().getSQLConnection();
        if (cn == null) {
            return false;
        }
        try (Connection c = cn) {
            CallableStatement cs = c.prepareCall("{call USP_MemberLogin(?,?)}");
            cs.setString("@MemberCode", memberCode);
            cs.setString("@Password", password);
            ResultSet rs = cs.executeQuery();
            // Only an IsValid of exactly 1 in the first row passes. No row, any other value, or an
            // exception all give false, so a caller cannot tell a wrong password from a failed
            // call.
            return rs.next() && rs.getInt("IsValid") == 1;
        } catch (Exception e) {
            return false;
        }
    }
}
