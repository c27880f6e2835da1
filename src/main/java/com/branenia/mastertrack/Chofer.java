/*
 * Holds the fields of a driver record through plain getters and setters, with no checks or derived
 * values. It carries two credential pairs: Chat sends with the EmailChofer and PasswordChofer pair
 * as sender and uses the UserID and Password pair as recipient.
 */
package com.branenia.mastertrack;

public class Chofer {

    /**
     * The email is also what Chat compares against to mark history messages as sent.
     */
    private String EmailChofer, PasswordChofer, UnitIDChofer;

    private int ID;
    /**
     * UserID and Password are read by Chat both as the recipient account and, through getUserID,
     * as the recipient's displayed name.
     */
    private String UserID, Password, Nombre, Domicilio, Ciudad, Estado, NoLicencia, FechaCaducidad, TipoConductor;
    /**
     * Stored as an int.
     */
    private int AlarmaLicencia;
    private String Telefono, Foto;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getNombre() {
        return Nombre;
    }

    public void setNombre(String nombre) {
        Nombre = nombre;
    }

    public String getDomicilio() {
        return Domicilio;
    }

    public void setDomicilio(String domicilio) {
        Domicilio = domicilio;
    }

    public String getCiudad() {
        return Ciudad;
    }

    public void setCiudad(String ciudad) {
        Ciudad = ciudad;
    }

    public String getEstado() {
        return Estado;
    }

    public void setEstado(String estado) {
        Estado = estado;
    }

    public String getNoLicencia() {
        return NoLicencia;
    }

    public void setNoLicencia(String noLicencia) {
        NoLicencia = noLicencia;
    }

    public String getFechaCaducidad() {
        return FechaCaducidad;
    }

    public void setFechaCaducidad(String fechaCaducidad) {
        FechaCaducidad = fechaCaducidad;
    }

    public String getTipoConductor() {
        return TipoConductor;
    }

    public void setTipoConductor(String tipoConductor) {
        TipoConductor = tipoConductor;
    }

    public int getAlarmaLicencia() {
        return AlarmaLicencia;
    }

    public void setAlarmaLicencia(int alarmaLicencia) {
        AlarmaLicencia = alarmaLicencia;
    }

    public String getTelefono() {
        return Telefono;
    }

    public void setTelefono(String telefono) {
        Telefono = telefono;
    }

    public String getFoto() {
        return Foto;
    }

    public void setFoto(String foto) {
        Foto = foto;
    }

    public String getEmailChofer() {
        return EmailChofer;
    }

    public void setEmailChofer(String emailChofer) {
        EmailChofer = emailChofer;
    }

    public String getPasswordChofer() {
        return PasswordChofer;
    }

    public void setPasswordChofer(String passwordChofer) {
        PasswordChofer = passwordChofer;
    }

    public String getUnitIDChofer() {
        return UnitIDChofer;
    }

    public void setUnitIDChofer(String unitIDChofer) {
        UnitIDChofer = unitIDChofer;
    }
}
