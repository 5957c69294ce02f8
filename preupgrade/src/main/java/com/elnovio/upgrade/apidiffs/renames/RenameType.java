package com.elnovio.upgrade.apidiffs.renames;

/**
 * Kind of renamed element; each example shows the expected name form.
 */
public enum RenameType {
  FILE, //e.g. gw/pl/lob/line/home/HOPropertyInformation.java
  METHOD, //e.g. gw/pl/product/PaymentLossType:hasDetails()Z
  PROPERTY, //e.g. gw/api/web/payment/PaymentsScreenHelper:newestCreditAndRefund
  DISPLAYKEY //e.g. displaykey.Web.PersonalAuto.FormAssociation.BrokerDirectDeposit
}
