-- Stand-in for the bank's SQL Server database, on MariaDB: tables, seed rows, and the stored
-- procedures under the names the app and the web API stand-in call. Loading it again resets it.
-- Dates of the seed rows are relative to today, so some instalments are always overdue.

DROP TABLE IF EXISTS arranger, member, savings_account, loan, loan_collection, loan_emi_payment, policy, renewal_collection;

CREATE TABLE arranger (user_name VARCHAR(30) PRIMARY KEY, name VARCHAR(100), office_id VARCHAR(10));
CREATE TABLE member (member_code VARCHAR(30) PRIMARY KEY, name VARCHAR(100), phone VARCHAR(20), password_hash CHAR(64));
CREATE TABLE savings_account (sb_code VARCHAR(30) PRIMARY KEY, member_code VARCHAR(30), balance DECIMAL(14,2));
CREATE TABLE loan (loan_table_id INT AUTO_INCREMENT PRIMARY KEY, loan_code VARCHAR(30) UNIQUE, member_code VARCHAR(30),
    group_code VARCHAR(30), loan_date DATE, amount DECIMAL(14,2), term INT, rate DECIMAL(6,2), is_reducing BOOLEAN,
    emi_mode VARCHAR(20), late_fine_pct DECIMAL(6,2), ledger_code VARCHAR(30), office_id VARCHAR(10));
-- One row per collection; approved stays 0 until the bank approves it.
CREATE TABLE loan_collection (id INT AUTO_INCREMENT PRIMARY KEY, loan_code VARCHAR(30), amount DECIMAL(14,2),
    late_fine DECIMAL(14,2) DEFAULT 0, pay_mode VARCHAR(20), to_code VARCHAR(10), source VARCHAR(10),
    user_name VARCHAR(30), office_id VARCHAR(10), coll_date DATE, approved BOOLEAN DEFAULT 0);
-- The instalments a collection pays.
CREATE TABLE loan_emi_payment (id INT AUTO_INCREMENT PRIMARY KEY, collection_id INT, loan_code VARCHAR(30), period INT,
    pay_date CHAR(8), principal DECIMAL(14,2), interest DECIMAL(14,2), current_balance DECIMAL(14,2), late_fine DECIMAL(14,2));
CREATE TABLE policy (policy_code VARCHAR(30) PRIMARY KEY, member_code VARCHAR(30), plan_code VARCHAR(20), date_of_com DATE,
    term INT, amount DECIMAL(14,2), mode VARCHAR(20), late_fine_applicable BOOLEAN, late_percentage DECIMAL(6,2));
CREATE TABLE renewal_collection (id INT AUTO_INCREMENT PRIMARY KEY, policy_code VARCHAR(30), from_inst INT, to_inst INT,
    amount DECIMAL(14,2), late_fine DECIMAL(14,2) DEFAULT 0, source VARCHAR(10), user_name VARCHAR(30), coll_date DATE,
    approved BOOLEAN DEFAULT 0);

INSERT INTO arranger VALUES ('ARR01', 'Field Arranger One', 'OF01');
INSERT INTO member VALUES
    ('M001', 'Asha Roy', '5550100001', SHA2('asha123', 256)),
    ('M002', 'Bimal Das', '5550100002', SHA2('bimal123', 256)),
    ('M003', 'Chandra Sen', '5550100003', SHA2('chandra123', 256)),
    ('M004', 'Dipa Pal', '5550100004', SHA2('dipa123', 256));
INSERT INTO savings_account VALUES ('SB001', 'M001', 5000), ('SB002', 'M002', 300), ('SB003', 'M003', 2000);
INSERT INTO loan (loan_code, member_code, group_code, loan_date, amount, term, rate, is_reducing, emi_mode, late_fine_pct, ledger_code, office_id) VALUES
    ('LN1001', 'M001', NULL, DATE_SUB(CURDATE(), INTERVAL 5 MONTH), 12000, 12, 12, 1, 'Monthly', 2, 'L1001', 'OF01'),
    ('LN1002', 'M002', NULL, DATE_SUB(CURDATE(), INTERVAL 2 MONTH), 10000, 10, 12, 0, 'Monthly', 2, 'L1002', 'OF01'),
    ('LN2001', 'M001', 'GR01', DATE_SUB(CURDATE(), INTERVAL 1 MONTH), 6000, 6, 12, 1, 'Monthly', 2, 'L2001', 'OF01'),
    ('LN2002', 'M002', 'GR01', DATE_SUB(CURDATE(), INTERVAL 1 MONTH), 5000, 10, 10, 0, 'Monthly', 2, 'L2002', 'OF01'),
    ('LN2003', 'M003', 'GR01', DATE_SUB(CURDATE(), INTERVAL 4 MONTH), 3000, 3, 12, 0, 'Monthly', 2, 'L2003', 'OF01');
-- LN1001 has instalments 1 and 2 paid and approved; LN2003 is paid off.
INSERT INTO loan_collection (loan_code, amount, pay_mode, to_code, source, user_name, office_id, coll_date, approved) VALUES
    ('LN1001', 2132, 'Cash', '1001', 'APP', 'ARR01', 'OF01', DATE_SUB(CURDATE(), INTERVAL 3 MONTH), 1),
    ('LN2003', 3090, 'Cash', '1001', 'APP', 'ARR01', 'OF01', DATE_SUB(CURDATE(), INTERVAL 1 MONTH), 1);
INSERT INTO loan_emi_payment (collection_id, loan_code, period, pay_date, principal, interest, current_balance, late_fine) VALUES
    (1, 'LN1001', 1, DATE_FORMAT(DATE_SUB(CURDATE(), INTERVAL 4 MONTH), '%Y%m%d'), 946.19, 120, 11053.81, 0),
    (1, 'LN1001', 2, DATE_FORMAT(DATE_SUB(CURDATE(), INTERVAL 3 MONTH), '%Y%m%d'), 955.65, 110.54, 10098.16, 0),
    (2, 'LN2003', 1, DATE_FORMAT(DATE_SUB(CURDATE(), INTERVAL 3 MONTH), '%Y%m%d'), 1000, 30, 2000, 0),
    (2, 'LN2003', 2, DATE_FORMAT(DATE_SUB(CURDATE(), INTERVAL 2 MONTH), '%Y%m%d'), 1000, 30, 1000, 0),
    (2, 'LN2003', 3, DATE_FORMAT(DATE_SUB(CURDATE(), INTERVAL 1 MONTH), '%Y%m%d'), 1000, 30, 0, 0);
-- PL1001 has instalments 1 and 2 paid, 3 and 4 overdue with late fine; PL1002 has no late fine.
INSERT INTO policy VALUES
    ('PL1001', 'M003', 'RD12', DATE_SUB(CURDATE(), INTERVAL 4 MONTH), 12, 500, 'Monthly', 1, 2),
    ('PL1002', 'M004', 'RD24', DATE_SUB(CURDATE(), INTERVAL 1 MONTH), 24, 1000, 'Monthly', 0, 0);
INSERT INTO renewal_collection (policy_code, from_inst, to_inst, amount, source, user_name, coll_date, approved) VALUES
    ('PL1001', 1, 2, 1000, 'APP', 'ARR01', DATE_SUB(CURDATE(), INTERVAL 3 MONTH), 1);

DROP FUNCTION IF EXISTS fn_EMI;
DROP FUNCTION IF EXISTS fn_Field;
DROP FUNCTION IF EXISTS fn_LoanLateFine;
DROP FUNCTION IF EXISTS fn_RenewalLateFine;
DROP PROCEDURE IF EXISTS sp_FillSchedule;
DROP PROCEDURE IF EXISTS USP_GetLoanEMIBrakup;
DROP PROCEDURE IF EXISTS ADROID_GetLoanEMIBrakupFlat;
DROP PROCEDURE IF EXISTS USP_GetLoanData;
DROP PROCEDURE IF EXISTS USP_InsertLoanEMI;
DROP PROCEDURE IF EXISTS USP_GetPolicyDataForRenewal;
DROP PROCEDURE IF EXISTS USP_InsertRenewal;
DROP PROCEDURE IF EXISTS USP_MemberLogin;
DROP PROCEDURE IF EXISTS USP_CheckLoanApprovalPending;
DROP PROCEDURE IF EXISTS USP_CheckRenewalApprovalPending;
DROP PROCEDURE IF EXISTS USP_GetLoanEMILateFine;
DROP PROCEDURE IF EXISTS ADROID_GetCalculatedRenewalLateFine;
DROP PROCEDURE IF EXISTS USP_GetLoanReceipt;
DROP PROCEDURE IF EXISTS USP_GetRenewalReceipt;
DROP PROCEDURE IF EXISTS USP_InsertLoanEMIManual;
DROP PROCEDURE IF EXISTS USP_InsertPolicyManual;
DROP PROCEDURE IF EXISTS USP_GetGroupLoans;
DROP PROCEDURE IF EXISTS USP_InsertGroupLoanCollection;
DROP PROCEDURE IF EXISTS USP_GetRenewalCollectionDaily;
DROP PROCEDURE IF EXISTS USP_GetMonthlyReport;

DELIMITER //

-- Monthly EMI: reducing balance (amortised) or flat (principal / term plus interest on the whole amount).
CREATE FUNCTION fn_EMI(p DECIMAL(14,2), rate DECIMAL(6,2), n INT, reducing BOOLEAN) RETURNS DECIMAL(14,2) DETERMINISTIC
BEGIN
    DECLARE r DOUBLE DEFAULT rate / 1200;
    IF reducing THEN
        RETURN ROUND(p * r * POW(1 + r, n) / (POW(1 + r, n) - 1), 2);
    END IF;
    RETURN ROUND(p / n + p * r, 2);
END //

-- The i-th comma-separated field of a record.
CREATE FUNCTION fn_Field(item TEXT, i INT) RETURNS TEXT DETERMINISTIC
BEGIN
    RETURN SUBSTRING_INDEX(SUBSTRING_INDEX(item, ',', i), ',', -1);
END //

-- Instalment k falls due k months after the loan date. Once its month is over it costs
-- late_fine_pct of the EMI for each month since its own.
CREATE FUNCTION fn_LoanLateFine(code VARCHAR(30), k INT) RETURNS INT READS SQL DATA
BEGIN
    DECLARE late INT;
    DECLARE emi, pct DECIMAL(14,2);
    SELECT PERIOD_DIFF(DATE_FORMAT(CURDATE(), '%Y%m'), DATE_FORMAT(DATE_ADD(loan_date, INTERVAL k MONTH), '%Y%m')),
           fn_EMI(amount, rate, term, is_reducing), late_fine_pct
      INTO late, emi, pct FROM loan WHERE loan_code = code;
    IF late IS NULL OR late <= 0 THEN
        RETURN 0;
    END IF;
    RETURN ROUND(emi * pct / 100 * late);
END //

-- Instalment k falls due k - 1 months after commencement. Where the policy has late fine, once its
-- month is over it costs late_percentage of the instalment for each month since its own.
CREATE FUNCTION fn_RenewalLateFine(code VARCHAR(30), k INT) RETURNS DECIMAL(14,2) READS SQL DATA
BEGIN
    DECLARE late INT;
    DECLARE amt, pct DECIMAL(14,2);
    DECLARE applicable BOOLEAN;
    SELECT PERIOD_DIFF(DATE_FORMAT(CURDATE(), '%Y%m'), DATE_FORMAT(DATE_ADD(date_of_com, INTERVAL k - 1 MONTH), '%Y%m')),
           amount, late_percentage, late_fine_applicable
      INTO late, amt, pct, applicable FROM policy WHERE policy_code = code;
    IF late IS NULL OR NOT applicable OR late <= 0 THEN
        RETURN 0;
    END IF;
    RETURN ROUND(amt * pct / 100 * late, 2);
END //

-- Fills tmp_schedule with the loan's whole EMI schedule.
CREATE PROCEDURE sp_FillSchedule(IN code VARCHAR(30), IN reducing BOOLEAN)
BEGIN
    DECLARE p, bal, emi, intr, prin DECIMAL(14,2);
    DECLARE r DOUBLE;
    DECLARE n, k INT DEFAULT 0;
    DECLARE d DATE;
    CREATE TEMPORARY TABLE IF NOT EXISTS tmp_schedule (PERIOD INT, PAYDATE CHAR(8), PAYMENT DECIMAL(14,2),
        INTEREST DECIMAL(14,2), PRINCIPAL DECIMAL(14,2), CURRENT_BALANCE DECIMAL(14,2));
    DELETE FROM tmp_schedule;
    SELECT amount, rate / 1200, term, loan_date, fn_EMI(amount, rate, term, reducing)
      INTO p, r, n, d, emi FROM loan WHERE loan_code = code;
    SET bal = p;
    WHILE k < n DO
        SET k = k + 1;
        IF reducing THEN
            SET intr = ROUND(bal * r, 2);
            SET prin = emi - intr;
        ELSE
            SET intr = ROUND(p * r, 2);
            SET prin = ROUND(p / n, 2);
        END IF;
        IF k = n THEN
            SET prin = bal;
        END IF;
        SET bal = bal - prin;
        INSERT INTO tmp_schedule VALUES (k, DATE_FORMAT(DATE_ADD(d, INTERVAL k MONTH), '%Y%m%d'), prin + intr, intr, prin, bal);
    END WHILE;
END //

CREATE PROCEDURE USP_GetLoanEMIBrakup(IN `@LOANCODE` VARCHAR(30))
BEGIN
    CALL sp_FillSchedule(`@LOANCODE`, TRUE);
    SELECT PERIOD, PAYDATE, PAYMENT, INTEREST, PRINCIPAL, CURRENT_BALANCE FROM tmp_schedule ORDER BY PERIOD;
END //

CREATE PROCEDURE ADROID_GetLoanEMIBrakupFlat(IN `@LOANCODE` VARCHAR(30))
BEGIN
    CALL sp_FillSchedule(`@LOANCODE`, FALSE);
    SELECT PERIOD, PAYDATE, PAYMENT, INTEREST, PRINCIPAL, CURRENT_BALANCE FROM tmp_schedule ORDER BY PERIOD;
END //

CREATE PROCEDURE USP_GetLoanData(IN `@LoanCode` VARCHAR(30))
BEGIN
    SELECT m.name AS HolderName, l.loan_code AS LoanCode, DATE_FORMAT(l.loan_date, '%d/%m/%Y') AS LoanDate,
           l.amount AS LoanApproveAmount, l.term AS LoanTerm, fn_EMI(l.amount, l.rate, l.term, l.is_reducing) AS EMIAmount,
           l.emi_mode AS EMIMode, m.phone AS Phone, l.is_reducing AS IsReducingEMI, l.rate AS EMIPercentage,
           (SELECT COALESCE(MAX(e.period), 0) FROM loan_emi_payment e WHERE e.loan_code = l.loan_code) AS LastEMINo,
           l.ledger_code AS LCode, DATE_FORMAT(CURDATE(), '%Y%m%d') AS ServerDate
      FROM loan l JOIN member m ON m.member_code = l.member_code
     WHERE l.loan_code = `@LoanCode`;
END //

-- @EMIDetails holds "period,payDate,principal,interest,currentBalance,lateFine;" per instalment.
CREATE PROCEDURE USP_InsertLoanEMI(IN `@LoanCode` VARCHAR(30), IN `@OfficeID` VARCHAR(10), IN `@PaymentDate` INT,
    IN `@TotalPaymentAmount` DECIMAL(14,2), IN `@PayMode` VARCHAR(20), IN `@ToCode` VARCHAR(10), IN `@EMIDetails` TEXT,
    IN `@IsDueLateFine` BOOLEAN, IN `@UserName` VARCHAR(30))
BEGIN
    DECLARE cid INT;
    DECLARE rest, item TEXT;
    IF EXISTS (SELECT 1 FROM loan_collection WHERE loan_code = `@LoanCode` AND approved = 0) THEN
        SELECT 50005 AS ErrorCode;
    ELSEIF NOT EXISTS (SELECT 1 FROM loan WHERE loan_code = `@LoanCode`) THEN
        SELECT 1 AS ErrorCode;
    ELSE
        INSERT INTO loan_collection (loan_code, amount, pay_mode, to_code, source, user_name, office_id, coll_date)
        VALUES (`@LoanCode`, `@TotalPaymentAmount`, `@PayMode`, `@ToCode`, 'APP', `@UserName`, `@OfficeID`,
                STR_TO_DATE(`@PaymentDate`, '%Y%m%d'));
        SET cid = LAST_INSERT_ID();
        SET rest = COALESCE(`@EMIDetails`, '');
        WHILE rest <> '' DO
            SET item = SUBSTRING_INDEX(rest, ';', 1);
            SET rest = SUBSTRING(rest, CHAR_LENGTH(item) + 2);
            IF item <> '' THEN
                INSERT INTO loan_emi_payment (collection_id, loan_code, period, pay_date, principal, interest, current_balance, late_fine)
                VALUES (cid, `@LoanCode`, fn_Field(item, 1), fn_Field(item, 2), fn_Field(item, 3), fn_Field(item, 4),
                        fn_Field(item, 5), IF(`@IsDueLateFine`, fn_Field(item, 6), 0));
            END IF;
        END WHILE;
        UPDATE loan_collection SET late_fine = (SELECT COALESCE(SUM(late_fine), 0) FROM loan_emi_payment WHERE collection_id = cid)
         WHERE id = cid;
        SELECT 0 AS ErrorCode;
    END IF;
END //

CREATE PROCEDURE USP_GetPolicyDataForRenewal(IN `@PolicyCode` VARCHAR(30))
BEGIN
    SELECT m.name AS ApplicantName, p.policy_code AS PolicyCode, DATE_FORMAT(p.date_of_com, '%d/%m/%Y') AS DateOfCom,
           p.plan_code AS PlanCode, p.term AS Term, p.amount AS Amount, IF(p.late_fine_applicable, '1', '0') AS IsLateFineApplicable,
           CAST(p.late_percentage AS CHAR) AS LatePercentage, p.mode AS Mode,
           DATE_FORMAT(DATE_ADD(p.date_of_com, INTERVAL p.term MONTH), '%d/%m/%Y') AS MaturityDate,
           (SELECT COALESCE(MAX(r.to_inst), 0) FROM renewal_collection r WHERE r.policy_code = p.policy_code) AS LastInstNo,
           (SELECT COALESCE(SUM(r.amount), 0) FROM renewal_collection r
             WHERE r.policy_code = p.policy_code AND r.coll_date >= DATE_FORMAT(CURDATE(), '%Y-%m-01')) AS ThisMonthDeposit
      FROM policy p JOIN member m ON m.member_code = p.member_code
     WHERE p.policy_code = `@PolicyCode`;
END //

-- The given late fine is kept only where one applies and is paid.
CREATE PROCEDURE USP_InsertRenewal(IN `@PolicyCode` VARCHAR(30), IN `@FromInstNo` INT, IN `@ToInstNo` INT,
    IN `@LateFine` DECIMAL(14,2), IN `@IsLateFine` BOOLEAN, IN `@IsLateFinePaid` BOOLEAN, IN `@UserName` VARCHAR(30))
BEGIN
    IF EXISTS (SELECT 1 FROM renewal_collection WHERE policy_code = `@PolicyCode` AND approved = 0) THEN
        SELECT 50005 AS ErrorCode;
    ELSEIF NOT EXISTS (SELECT 1 FROM policy WHERE policy_code = `@PolicyCode`) OR `@ToInstNo` < `@FromInstNo` THEN
        SELECT 1 AS ErrorCode;
    ELSE
        INSERT INTO renewal_collection (policy_code, from_inst, to_inst, amount, late_fine, source, user_name, coll_date)
        SELECT policy_code, `@FromInstNo`, `@ToInstNo`, amount * (`@ToInstNo` - `@FromInstNo` + 1),
               IF(`@IsLateFine` AND `@IsLateFinePaid`, `@LateFine`, 0), 'APP', `@UserName`, CURDATE()
          FROM policy WHERE policy_code = `@PolicyCode`;
        SELECT 0 AS ErrorCode;
    END IF;
END //

CREATE PROCEDURE USP_MemberLogin(IN `@MemberCode` VARCHAR(30), IN `@Password` VARCHAR(100))
BEGIN
    SELECT COUNT(*) AS IsValid FROM member WHERE member_code = `@MemberCode` AND password_hash = SHA2(`@Password`, 256);
END //

CREATE PROCEDURE USP_CheckLoanApprovalPending(IN `@LoanCode` VARCHAR(30))
BEGIN
    SELECT EXISTS (SELECT 1 FROM loan_collection WHERE loan_code = `@LoanCode` AND approved = 0) AS Pending;
END //

CREATE PROCEDURE USP_CheckRenewalApprovalPending(IN `@PolicyCode` VARCHAR(30))
BEGIN
    SELECT EXISTS (SELECT 1 FROM renewal_collection WHERE policy_code = `@PolicyCode` AND approved = 0) AS Pending;
END //

-- The overdue instalments from..to with their late fines.
CREATE PROCEDURE USP_GetLoanEMILateFine(IN `@LoanCode` VARCHAR(30), IN `@FromInstNo` INT, IN `@ToInstNo` INT)
BEGIN
    WITH RECURSIVE k (n) AS (SELECT `@FromInstNo` UNION ALL SELECT n + 1 FROM k WHERE n < `@ToInstNo`)
    SELECT k.n AS EmiNo, fn_LoanLateFine(`@LoanCode`, k.n) AS LateFine, `@LoanCode` AS LoanCode
      FROM k JOIN loan l ON l.loan_code = `@LoanCode`
     WHERE k.n <= LEAST(`@ToInstNo`, l.term) AND fn_LoanLateFine(`@LoanCode`, k.n) > 0
     ORDER BY k.n;
END //

CREATE PROCEDURE ADROID_GetCalculatedRenewalLateFine(IN `@PolicyCode` VARCHAR(30), IN `@FromInstNo` INT, IN `@ToInstNo` INT)
BEGIN
    WITH RECURSIVE k (n) AS (SELECT `@FromInstNo` UNION ALL SELECT n + 1 FROM k WHERE n < `@ToInstNo`)
    SELECT k.n AS InstNo, fn_RenewalLateFine(`@PolicyCode`, k.n) AS LateFine, `@PolicyCode` AS PolicyCode
      FROM k JOIN policy p ON p.policy_code = `@PolicyCode`
     WHERE k.n <= LEAST(`@ToInstNo`, p.term) AND fn_RenewalLateFine(`@PolicyCode`, k.n) > 0
     ORDER BY k.n;
END //

-- Totals of the loan's collections, the one just made (@NetAmount) included.
CREATE PROCEDURE USP_GetLoanReceipt(IN `@LoanCode` VARCHAR(30), IN `@NetAmount` DECIMAL(14,2))
BEGIN
    SELECT DATE_FORMAT(CURDATE(), '%d/%m/%Y') AS CurrentDate, m.name AS Name, t.total - `@NetAmount` AS PrevTotBal,
           t.total AS TotalBal, t.month_total AS MonthlyCollection,
           FLOOR(`@NetAmount` / fn_EMI(l.amount, l.rate, l.term, l.is_reducing)) AS NoOfEMI, `@NetAmount` AS NetAmount
      FROM loan l JOIN member m ON m.member_code = l.member_code
      JOIN (SELECT COALESCE(SUM(amount), 0) AS total,
                   COALESCE(SUM(IF(coll_date >= DATE_FORMAT(CURDATE(), '%Y-%m-01'), amount, 0)), 0) AS month_total
              FROM loan_collection WHERE loan_code = `@LoanCode`) t
     WHERE l.loan_code = `@LoanCode`;
END //

CREATE PROCEDURE USP_GetRenewalReceipt(IN `@RenewCode` VARCHAR(30), IN `@NetAmount` DECIMAL(14,2))
BEGIN
    SELECT DATE_FORMAT(CURDATE(), '%d/%m/%Y') AS CurrentDate, m.name AS Name, t.total - `@NetAmount` AS PrevTotBal,
           t.total AS TotalBal, t.month_total AS MonthlyCollection, FLOOR(`@NetAmount` / p.amount) AS NoOfEMI,
           `@NetAmount` AS NetAmount, p.policy_code AS acCode
      FROM policy p JOIN member m ON m.member_code = p.member_code
      JOIN (SELECT COALESCE(SUM(amount), 0) AS total,
                   COALESCE(SUM(IF(coll_date >= DATE_FORMAT(CURDATE(), '%Y-%m-01'), amount, 0)), 0) AS month_total
              FROM renewal_collection WHERE policy_code = `@RenewCode`) t
     WHERE p.policy_code = `@RenewCode`;
END //

CREATE PROCEDURE USP_InsertLoanEMIManual(IN `@LoanCode` VARCHAR(30), IN `@Amount` DECIMAL(14,2), IN `@UserName` VARCHAR(30))
BEGIN
    INSERT INTO loan_collection (loan_code, amount, pay_mode, to_code, source, user_name, office_id, coll_date)
    SELECT loan_code, `@Amount`, 'Cash', '1001', 'MANUAL', `@UserName`, office_id, CURDATE() FROM loan WHERE loan_code = `@LoanCode`;
    SELECT IF(ROW_COUNT() > 0, '1', '0') AS status;
END //

-- The amount pays as many whole instalments as it covers, after the last one paid.
CREATE PROCEDURE USP_InsertPolicyManual(IN `@PolicyCode` VARCHAR(30), IN `@Amount` DECIMAL(14,2), IN `@UserName` VARCHAR(30))
BEGIN
    INSERT INTO renewal_collection (policy_code, from_inst, to_inst, amount, source, user_name, coll_date)
    SELECT p.policy_code, last.n + 1, last.n + FLOOR(`@Amount` / p.amount), `@Amount`, 'MANUAL', `@UserName`, CURDATE()
      FROM policy p, (SELECT COALESCE(MAX(to_inst), 0) AS n FROM renewal_collection WHERE policy_code = `@PolicyCode`) last
     WHERE p.policy_code = `@PolicyCode`;
    SELECT IF(ROW_COUNT() > 0, 'Success', 'Failed') AS returnStatus;
END //

CREATE PROCEDURE USP_GetGroupLoans(IN `@GroupCode` VARCHAR(30))
BEGIN
    SELECT l.loan_code AS LoanCode, m.name AS HolderName, fn_EMI(l.amount, l.rate, l.term, l.is_reducing) AS EMIAmount,
           (SELECT COALESCE(MAX(e.period), 0) FROM loan_emi_payment e WHERE e.loan_code = l.loan_code) AS MaxEmi,
           l.is_reducing AS IsReducingEMI, l.term AS LoanTerm, l.member_code AS MCode, l.rate AS EMIPercentage,
           l.office_id AS OfficeID, l.loan_table_id AS LoanTableID, COALESCE(s.sb_code, '') AS SBCode,
           COALESCE(s.balance, 0) AS SBBal
      FROM loan l JOIN member m ON m.member_code = l.member_code
      LEFT JOIN savings_account s ON s.member_code = l.member_code
     WHERE l.group_code = `@GroupCode`
     ORDER BY l.loan_code;
END //

-- @GCollectionList holds one "|"-separated record per instalment: member code, holder, loan code, EMI,
-- EMI, reducing flag, pay date, period, SB code, SB balance, principal, interest, current balance,
-- EMI percent, loan table id. From savings, each EMI is taken from the record's SB account.
CREATE PROCEDURE USP_InsertGroupLoanCollection(IN `@GCollectionList` TEXT, IN `@LoanList` TEXT, IN `@OfficeID` VARCHAR(10),
    IN `@TransactionDate` VARCHAR(8), IN `@GroupCode` VARCHAR(30), IN `@PayMode` VARCHAR(20), IN `@UserName` VARCHAR(30),
    IN `@ToCode` VARCHAR(10))
BEGIN
    DECLARE rest, item TEXT;
    DECLARE done INT DEFAULT 0;
    SET rest = COALESCE(`@GCollectionList`, '');
    WHILE rest <> '' DO
        SET item = SUBSTRING_INDEX(rest, '|', 1);
        SET rest = SUBSTRING(rest, CHAR_LENGTH(item) + 2);
        IF item <> '' THEN
            INSERT INTO loan_collection (loan_code, amount, pay_mode, to_code, source, user_name, office_id, coll_date)
            VALUES (fn_Field(item, 3), fn_Field(item, 4), `@PayMode`, `@ToCode`, 'GROUP', `@UserName`, `@OfficeID`,
                    STR_TO_DATE(`@TransactionDate`, '%Y%m%d'));
            INSERT INTO loan_emi_payment (collection_id, loan_code, period, pay_date, principal, interest, current_balance, late_fine)
            VALUES (LAST_INSERT_ID(), fn_Field(item, 3), fn_Field(item, 8), fn_Field(item, 7), fn_Field(item, 11),
                    fn_Field(item, 12), fn_Field(item, 13), 0);
            IF `@PayMode` = 'Savings A/C' THEN
                UPDATE savings_account SET balance = balance - fn_Field(item, 4) WHERE sb_code = fn_Field(item, 9);
            END IF;
            SET done = done + 1;
        END IF;
    END WHILE;
    SELECT IF(done > 0, 'Success', 'Nothing to collect') AS stringMessage;
END //

CREATE PROCEDURE USP_GetRenewalCollectionDaily(IN `@ACode` VARCHAR(30))
BEGIN
    SELECT DATE_FORMAT(CURDATE(), '%d/%m/%Y') AS CurrentDate, r.policy_code AS PolicyCode, r.amount AS Amount, m.name AS Name
      FROM renewal_collection r JOIN policy p ON p.policy_code = r.policy_code JOIN member m ON m.member_code = p.member_code
     WHERE r.user_name = `@ACode` AND r.coll_date = CURDATE()
     ORDER BY r.id;
END //

CREATE PROCEDURE USP_GetMonthlyReport(IN `@ACode` VARCHAR(30))
BEGIN
    DECLARE first DATE DEFAULT DATE_FORMAT(CURDATE(), '%Y-%m-01');
    SELECT (SELECT COUNT(*) FROM loan_collection WHERE user_name = `@ACode` AND coll_date >= first) AS tLoanTransaction,
           (SELECT COALESCE(SUM(amount), 0) FROM loan_collection WHERE user_name = `@ACode` AND coll_date >= first) AS tLoanCollection,
           (SELECT COUNT(*) FROM renewal_collection WHERE user_name = `@ACode` AND coll_date >= first) AS tRenewTransaction,
           (SELECT COALESCE(SUM(amount), 0) FROM renewal_collection WHERE user_name = `@ACode` AND coll_date >= first) AS tRenewCollection,
           DATE_FORMAT(CURDATE(), '%d/%m/%Y') AS currentDate;
END //

DELIMITER ;
