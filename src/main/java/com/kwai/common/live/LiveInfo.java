/*
 * Plain holder of one string, null until setCertificateKpn is called and returned unchanged by the
 * getter.
 */
package com.kwai.common.live;

/** The live account the app plays under; its certificate names the product (kpn). */
public class LiveInfo {
    private String certificateKpn;

    public String getCertificateKpn() {
        return certificateKpn;
    }

    public void setCertificateKpn(String certificateKpn) {
        this.certificateKpn = certificateKpn;
    }
}
