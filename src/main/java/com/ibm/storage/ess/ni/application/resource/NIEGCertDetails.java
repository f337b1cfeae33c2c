/*
 * Holds one certificate's validity window and its raw info string, and parses that string into CN,
 * issuer and subject when constructed. Only the constructor sets fields, through `setInfo`, so the
 * parsed values always follow from the stored info. `equals` and `hashCode` use just the two dates
 * and the raw string.
 */
package com.ibm.storage.ess.ni.application.resource;

import java.io.Serializable;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NIEGCertDetails implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * These two dates are package-visible, unlike the private string fields below.
	 */
	Calendar certNotValidBefore;
	Calendar certNotValidAfter;

	private String certInfo;
	private String certCN;
	private String certIssuer;
	private String certSubject;

	/**
	 * Expects "CN:<cn>;Issuer:<issuer>;Subject:<subject>". CN and issuer stop at the first ';',
	 * while the subject takes the rest, so "CN:a;Issuer:b;Subject:c;d" gives "a", "b" and "c;d".
	 */
	private static final Pattern CERT_INFO_PATTERN = Pattern
			.compile("CN:([^;]*);Issuer:([^;]*);Subject:(.*)");

	public NIEGCertDetails(String certInfo, Calendar certNotValidBefore, Calendar certNotValidAfter) {
		this.certInfo = certInfo;
		this.certNotValidBefore = certNotValidBefore;
		this.certNotValidAfter = certNotValidAfter;

		// The raw string is stored even when parsing fails, so `getCertInfo` may be non-null while
		// CN, issuer and subject stay null.
		setInfo(certInfo);
	}

	public Calendar getCertNotValidBefore() {
		return certNotValidBefore;
	}

	public Calendar getCertNotValidAfter() {
		return certNotValidAfter;
	}

	public String getCertInfo() {
		return certInfo;
	}

	public String getCN() {
		return certCN;
	}

	public String getIssuer() {
		return certIssuer;
	}

	public String getSubject() {
		return certSubject;
	}

	private void setInfo(String certInfo) {
		// A null or blank info string leaves all three parsed fields null.
		if (certInfo == null || certInfo.trim().length() == 0) {
			return;
		}

		Matcher matcher = CERT_INFO_PATTERN.matcher(certInfo);
		// `find` allows text before "CN:", so "x CN:a;Issuer:b;Subject:c" still yields CN "a";
		// when nothing matches, all three fields stay null.
		if (matcher.find()) {
			certCN = matcher.group(1);
			certIssuer = matcher.group(2);
			certSubject = matcher.group(3);
		}
	}

	@Override
	public String toString() {
		StringBuffer buff = new StringBuffer("NIEGCertDetails [");
		// Null dates print as "null" rather than throwing.
		buff.append("Valid From = "
				+ (certNotValidBefore == null ? "null" : certNotValidBefore.getTime().toString()) + ", ");
		buff.append("Valid To = "
				+ (certNotValidAfter == null ? "null" : certNotValidAfter.getTime().toString()) + ", ");
		buff.append("CertInfo = " + certInfo + ", ");
		buff.append("CN = " + certCN + ", ");
		buff.append("Issuer = " + certIssuer + ", ");
		buff.append("Subject = " + certSubject + " } ] ");

		return buff.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}

		NIEGCertDetails other = (NIEGCertDetails) o;
		// The parsed fields are left out of the comparison because they derive from `certInfo`.
		if (objectNotEqual(certNotValidBefore, other.getCertNotValidBefore()) ||
			    objectNotEqual(certNotValidAfter, other.getCertNotValidAfter()) ||
			    objectNotEqual(certInfo, other.getCertInfo())) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Combines the same three fields that `equals` compares, so equal objects hash alike.
		int result = 17;
		result = 31 * result + (certNotValidBefore == null ? 0 : certNotValidBefore.hashCode());
		result = 31 * result + (certNotValidAfter == null ? 0 : certNotValidAfter.hashCode());
		result = 31 * result + (certInfo == null ? 0 : certInfo.hashCode());
		return result;
	}

	/**
	 * Null-aware inequality: two nulls count as equal, exactly one null counts as unequal, and
	 * otherwise the first value's `equals` decides.
	 */
	private boolean objectNotEqual(Object o1, Object o2) {
		if (o1 != null) {
			return !o1.equals(o2);
		}

		if (o2 != null) {
			return true;
		}

		return false;
	}
}
