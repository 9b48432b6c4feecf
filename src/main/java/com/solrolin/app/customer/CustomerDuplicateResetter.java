/*
 * Prepares a copied record of a customer or one of its child types to be saved as new. It clears
 * the keys and identifying fields that would clash with the source record and resets status flags,
 * choosing what to reset by the runtime type of the row. Nothing is changed when the contexts hold
 * no application home, and types not listed are left untouched. initialize and cleanup keep no
 * state.
 */
package com.solrolin.app.customer;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.DuplicateResetter;
import com.bririren.framework.ValueContext;
import com.bririren.framework.ValueContextUtility;
import com.bririren.pst.entity.Customer;
import com.bririren.pst.entity.CustomerAddr;
import com.bririren.pst.entity.CustomerContact;
import com.bririren.pst.entity.CustomerDept;
import com.bririren.pst.entity.CustomerEmpStk;
import com.bririren.pst.entity.CustomerMgr;
import com.bririren.pst.entity.CustomerTerm;
import com.bririren.pst.entity.EpRptCust;
import com.bririren.pst.entity.SipMatchCurr;
import com.bririren.pst.entity.SipMatchUom;

public class CustomerDuplicateResetter implements DuplicateResetter {




    @Override
    public void initialize(ValueContext[] contexts) {
    }




    @Override
    public void resetDuplicate(Object applicant, ValueContext[] contexts) {
        // Without an application home the copy is left exactly as duplicated.
        ApplicationHome applicationHome = ValueContextUtility.findApplicationHome(contexts);
        if (applicationHome == null) {
            return;
        }

        // The id is cleared so a new one must be assigned; the copy is unlinked from any parent,
        // active, and marked as having no transactions, which lets it be removed again.
        if (applicant instanceof Customer) {
            Customer customer = (Customer) applicant;
            customer.setCustId(null);
            customer.setParentCustId(null);
            customer.setStatusFlg(new Character('A'));
            customer.setHaveTransactions(new Character('N'));
        } else if (applicant instanceof CustomerContact) {
            // The contact key is cleared and the copy is active.
            CustomerContact customerContact = (CustomerContact) applicant;
            customerContact.setContactKey(null);
            customerContact.setStatusFlg(new Character('A'));
        } else if (applicant instanceof CustomerMgr) {
            // Employee and effective date are key parts, so both are cleared to force new values.
            CustomerMgr customerMgr = (CustomerMgr) applicant;
            customerMgr.setEmpId(null);
            customerMgr.setEftDate(null);
        } else if (applicant instanceof CustomerTerm) {
            CustomerTerm customerTerm = (CustomerTerm) applicant;
            customerTerm.setEftDate(null);
        } else if (applicant instanceof EpRptCust) {
            // App and report codes are cleared so the copy needs its own report link.
            EpRptCust epRptCust = (EpRptCust) applicant;
            epRptCust.setAppCode(null);
            epRptCust.setRptCode(null);
        } else if (applicant instanceof CustomerEmpStk) {
            // Effective date and every brand and category key are cleared, so the user must enter
            // them all again.
            CustomerEmpStk customerEmpStk = (CustomerEmpStk) applicant;
            customerEmpStk.setEftDate(null);
            customerEmpStk.setBrandId(null);
            customerEmpStk.setCat1Id(null);
            customerEmpStk.setCat2Id(null);
            customerEmpStk.setCat3Id(null);
            customerEmpStk.setCat4Id(null);
            customerEmpStk.setCat5Id(null);
            customerEmpStk.setCat6Id(null);
            customerEmpStk.setCat7Id(null);
            customerEmpStk.setCat8Id(null);
        } else if (applicant instanceof CustomerDept) {
            // Department, currency and unit references are cleared so each copy names its own.
            CustomerDept customerDept = (CustomerDept) applicant;
            customerDept.setDeptId(null);
        } else if (applicant instanceof SipMatchCurr) {
            SipMatchCurr sipMatchCurr = (SipMatchCurr) applicant;
            sipMatchCurr.setRefCurrId(null);
        } else if (applicant instanceof SipMatchUom) {
            SipMatchUom sipMatchUom = (SipMatchUom) applicant;
            sipMatchUom.setRefUomId(null);
        } else if (applicant instanceof CustomerAddr) {
            // Address id, name and key are cleared and the copy is made active.
            CustomerAddr customerAddr = (CustomerAddr) applicant;
            customerAddr.setAddrId(null);
            customerAddr.setName(null);
            customerAddr.setAddrKey(null);
            customerAddr.setStatusFlg(new Character('A'));
        }
    }




    @Override
    public void cleanup() {
    }

}
