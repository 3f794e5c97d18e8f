/*
 * Mutable holder for eleven independent on/off flags, each a boolean field with an is-getter and a
 * setter and no logic between them; the class only stores what the full constructor or the setters
 * put in.
 */
package com.selnovan.thumei.Activity.newhomepage.bean;

public class AdPositionOnOff {
    /**
     * Each flag is read and written only through its own accessor pair; no method here reads one
     * flag to decide another.
     */
    private boolean pribanner;
    private boolean hplunbonative;
    private boolean hpenative;
    private boolean hpintersi;
    private boolean depreintersi;
    private boolean depasueintersi;
    private boolean definintersi;
    private boolean recnative;
    private boolean backintresi;
    private boolean dekadunintersi;
    private boolean deplaybanner;

    /**
     * Leaves every flag false, the Java default for boolean fields, until a setter changes it.
     */
    public AdPositionOnOff() {
    }

    /**
     * Takes the flags in field declaration order; since all eleven parameters are booleans,
     * passing two in the wrong order still compiles and silently swaps those flags.
     */
    public AdPositionOnOff(boolean pribanner, boolean hplunbonative, boolean hpenative, boolean hpintersi, boolean depreintersi, boolean depasueintersi, boolean definintersi, boolean recnative, boolean backintresi, boolean dekadunintersi, boolean deplaybanner) {
        this.pribanner = pribanner;
        this.hplunbonative = hplunbonative;
        this.hpenative = hpenative;
        this.hpintersi = hpintersi;
        this.depreintersi = depreintersi;
        this.depasueintersi = depasueintersi;
        this.definintersi = definintersi;
        this.recnative = recnative;
        this.backintresi = backintresi;
        this.dekadunintersi = dekadunintersi;
        this.deplaybanner = deplaybanner;
    }

    /**
     * Each getter uses the is prefix of boolean properties and returns the stored value as it is,
     * with no fallback, so a flag never set reads false.
     */
    public boolean isPribanner() {
        return pribanner;
    }

    public void setPribanner(boolean pribanner) {
        this.pribanner = pribanner;
    }

    public boolean isHplunbonative() {
        return hplunbonative;
    }

    public void setHplunbonative(boolean hplunbonative) {
        this.hplunbonative = hplunbonative;
    }

    public boolean isHpenative() {
        return hpenative;
    }

    public void setHpenative(boolean hpenative) {
        this.hpenative = hpenative;
    }

    public boolean isHpintersi() {
        return hpintersi;
    }

    public void setHpintersi(boolean hpintersi) {
        this.hpintersi = hpintersi;
    }

    public boolean isDepreintersi() {
        return depreintersi;
    }

    public void setDepreintersi(boolean depreintersi) {
        this.depreintersi = depreintersi;
    }

    public boolean isDepasueintersi() {
        return depasueintersi;
    }

    public void setDepasueintersi(boolean depasueintersi) {
        this.depasueintersi = depasueintersi;
    }

    public boolean isDefinintersi() {
        return definintersi;
    }

    public void setDefinintersi(boolean definintersi) {
        this.definintersi = definintersi;
    }

    public boolean isRecnative() {
        return recnative;
    }

    public void setRecnative(boolean recnative) {
        this.recnative = recnative;
    }

    public boolean isBackintresi() {
        return backintresi;
    }

    public void setBackintresi(boolean backintresi) {
        this.backintresi = backintresi;
    }

    public boolean isDekadunintersi() {
        return dekadunintersi;
    }

    public void setDekadunintersi(boolean dekadunintersi) {
        this.dekadunintersi = dekadunintersi;
    }

    public boolean isDeplaybanner() {
        return deplaybanner;
    }

    public void setDeplaybanner(boolean deplaybanner) {
        this.deplaybanner = deplaybanner;
    }
}
