/*
 * Works like LoanManagement for policies: each method opens its own SqlManager connection, calls
 * one stored procedure with named parameters, and reads only the first row. The lookup reports
 * every failure as null while the save returns an int code, so callers need a different check for
 * each.
 */
package com.gallato.benegold.dl;

import com.gallato.benegold.bean.RenewalData;
import com.gallato.benegold.mssql.SqlManager;
import com.gallato.benegold.store.GlobalStore;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;

/**
 * Policy lookups and renewal collections through the bank's stored procedures.
 */
public class PolicyManagement {

    /**
     * The policy, or null when the code is unknown or the database cannot be reached.
     */
    public RenewalData getPolicyDataForRenwal(String policyCode) {
        Connection cn = new SqlManager().getSQLConnection();
        if (cn == null) {
            return null;
        }
        try (Connection c = cn) {
            CallableStatement cs = c.prepareCall("{call USP_GetPolicyDataForRenewal(?)}");
            cs.setString("@PolicyCode", policyCode);
            ResultSet rs = cs.executeQuery();
            // A policy code that matches nothing is reported exactly like a missing connection.
            if (!rs.next()) {
                return null;
            }
            RenewalData data = new RenewalData();
            data.setApplicantName(rs.getString("ApplicantName"));
            data.setPolicyCode(rs.getString("PolicyCode"));
            data.setDateOfCom(rs.getString("DateOfCom"));
            data.setPlanCode(rs.getString("PlanCode"));
            data.setTerm(rs.getInt("Term"));
            data.setAmount(rs.getDouble("Amount"));
            data.setIsLateFineApplicable(rs.getString("IsLateFineApplicable"));
            data.setLatePercentage(rs.getString("LatePercentage"));
            data.setMode(rs.getString("Mode"));
            data.setMaturityDate(rs.getString("MaturityDate"));
            data.setLastInstNo(rs.getInt("LastInstNo"));
            data.setThisMonthDeposit(rs.getDouble("ThisMonthDeposit"));
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Saves instalments fromInst to toInst for approval: 0 on success, 50005 while an earlier
     * renewal of the policy awaits approval, another code on failure.
     */
    public int insertRenewal(String policyCode, String fromInst, String toInst, float lateFine, boolean isLateFine, boolean isLateFinePaid) {
        Connection cn = new SqlManager().getSQLConnection();
        if (cn == null) {
            // 2 marks a missing connection, kept apart from the 1 returned for any failure inside
            // the try.
            return 2;
        }
        try (Connection c = cn) {
            CallableStatement cs = c.prepareCall("{call USP_InsertRenewal(?,?,?,?,?,?,?)}");
            cs.setString("@PolicyCode", policyCode);
            // The instalment numbers arrive as text and are parsed here, so "4" binds as 4.
            // Non-numeric text throws NumberFormatException, which the catch turns into code 1.
            cs.setInt("@FromInstNo", Integer.parseInt(fromInst));
            cs.setInt("@ToInstNo", Integer.parseInt(toInst));
            cs.setFloat("@LateFine", lateFine);
            cs.setBoolean("@IsLateFine", isLateFine);
            cs.setBoolean("@IsLateFinePaid", isLateFinePaid);
            cs.setString("@UserName", GlobalStore.GlobalValue.getUserName());
            ResultSet rs = cs.executeQuery();
            return rs.next() ? rs.getInt("ErrorCode") : 1;
        } catch (Exception e) {
            return 1;
        }
    }
}
