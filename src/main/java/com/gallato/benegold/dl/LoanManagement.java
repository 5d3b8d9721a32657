/*
 * Each call opens a fresh SqlManager connection, runs one stored procedure through a
 * CallableStatement with named parameters, and maps the first result row onto a bean. Neither
 * method throws. A missing connection, an empty result and an exception all end as an error code
 * in the returned bean, so callers check errorCode before reading anything else.
 */
package com.gallato.benegold.dl;

import com.gallato.benegold.bean.LoanData;
import com.gallato.benegold.bean.LoanEMIPaymentData;
import com.gallato.benegold.mssql.SqlManager;
import com.gallato.benegold.store.GlobalStore;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;

/**
 * Loan lookups and EMI collections through the bank's stored procedures.
 */
public class LoanManagement {

    public LoanData getLoanData(String loanCode) {
        LoanData data = new LoanData();
        Connection cn = new SqlManager().getSQLConnection();
        // The null check sits before the try so that an unreachable database gets its own code, 2,
        // rather than the 1 used for query failures.
        if (cn == null) {
            data.setErrorCode(2);
            data.setErrorString("Network related problem.");
            return data;
        }
        // try-with-resources closes the connection when the block is left, whether normally or by
        // an exception.
        try (Connection c = cn) {
            CallableStatement cs = c.prepareCall("{call USP_GetLoanData(?)}");
            cs.setString("@LoanCode", loanCode);
            ResultSet rs = cs.executeQuery();
            // Only the first row is read; any further rows are ignored.
            if (rs.next()) {
                data.setHolderName(rs.getString("HolderName"));
                data.setLoanCode(rs.getString("LoanCode"));
                data.setLoanDate(rs.getString("LoanDate"));
                data.setLoanApproveAmount(rs.getDouble("LoanApproveAmount"));
                data.setLoanTerm(rs.getInt("LoanTerm"));
                data.setEmiAmount(rs.getFloat("EMIAmount"));
                data.setEmiMode(rs.getString("EMIMode"));
                data.setPhone(rs.getString("Phone"));
                data.setReducingEMI(rs.getBoolean("IsReducingEMI"));
                data.setEmiPercentage(rs.getFloat("EMIPercentage"));
                data.setLastEMINo(rs.getInt("LastEMINo"));
                data.setLCode(rs.getString("LCode"));
                data.setServerDate(rs.getInt("ServerDate"));
                data.setErrorCode(0);
            } else {
                data.setErrorCode(1);
                data.setErrorString("Invalid Loan Code");
            }
        } catch (Exception e) {
            data.setErrorCode(1);
            data.setErrorString(e.getMessage());
        }
        return data;
    }

    /**
     * Saves one collection and its EMI rows for approval. The returned errorCode is 0 on success,
     * 50005 while an earlier collection of the loan awaits approval, another code on failure.
     */
    public LoanEMIPaymentData insertLoanEMI(LoanEMIPaymentData lpd) {
        Connection cn = new SqlManager().getSQLConnection();
        if (cn == null) {
            lpd.setErrorCode(2);
            return lpd;
        }
        try (Connection c = cn) {
            CallableStatement cs = c.prepareCall("{call USP_InsertLoanEMI(?,?,?,?,?,?,?,?,?)}");
            cs.setString("@LoanCode", lpd.getLoanCode());
            cs.setString("@OfficeID", lpd.getOfficeID());
            cs.setInt("@PaymentDate", lpd.getPaymentDate());
            cs.setBigDecimal("@TotalPaymentAmount", lpd.getTotalPaymentAmount());
            cs.setString("@PayMode", lpd.getPayMode());
            cs.setString("@ToCode", lpd.getToCode());
            cs.setString("@EMIDetails", lpd.getEmiDetails());
            cs.setBoolean("@IsDueLateFine", lpd.isDueLateFine());
            // The user name is read from GlobalStore at call time, so the name recorded is
            // whichever one GlobalStore holds when this call runs.
            cs.setString("@UserName", GlobalStore.GlobalValue.getUserName());
            ResultSet rs = cs.executeQuery();
            // ErrorCode comes from the procedure's first row; a call that returns no row counts as
            // failure 1.
            lpd.setErrorCode(rs.next() ? rs.getInt("ErrorCode") : 1);
        } catch (Exception e) {
            lpd.setErrorCode(1);
        }
        return lpd;
    }
}
