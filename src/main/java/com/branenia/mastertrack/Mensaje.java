/*
 * Plain data holder for one message between two parties. It holds the sender's user, password and
 * name, the recipient's user, password and name, the date and time as strings, the text, and a
 * sent flag. Each setter only assigns and each getter only returns, with no checks or copying. The
 * fields are package-private, so code in this package can also read or write them directly.
 */
package com.branenia.mastertrack;

public class Mensaje {
    /**
     * Boxed, so it stays null until setIdMensaje is called.
     */
    Integer IdMensaje;
    String UsuarioDe;
    String PasswordDe;
    String NombreDe;
    String UsuarioPara;
    String PasswordPara;
    String NombrePara;
    String Fecha;
    String Hora;
    String Mensaje;
    /**
     * A primitive, so it starts as false until set.
     */
    boolean Enviado;

    public void setIdMensaje(Integer value) {this.IdMensaje = value;}
    public Integer getIdMensaje() {return this.IdMensaje;}

    public void setUsuarioDe(String value) {this.UsuarioDe = value;}
    public String getUsuarioDe() {return this.UsuarioDe;}

    public void setPasswordDe(String value) {this.PasswordDe = value;}
    public String getPasswordDe() {return this.PasswordDe;}

    public void setNombreDe(String value) {this.NombreDe = value;}
    public String getNombreDe() {return this.NombreDe;}

    public void setUsuarioPara(String value) {this.UsuarioPara = value;}
    public String getUsuarioPara() {return this.UsuarioPara;}

    public void setPasswordPara(String value) {this.PasswordPara = value;}
    public String getPasswordPara() {return this.PasswordPara;}

    public void setNombrePara(String value) {this.NombrePara = value;}
    public String getNombrePara() {return this.NombrePara;}

    public void setFecha(String value) {this.Fecha = value;}
    public String getFecha() {return this.Fecha;}

    public void setHora(String value) {this.Hora = value;}
    public String getHora() {return this.Hora;}

    public void setMensaje(String value) {this.Mensaje = value;}
    public String getMensaje() {return this.Mensaje;}

    public void setEnviado(boolean value) {this.Enviado = value;}
    /**
     * Autoboxes the primitive field, so it never returns null.
     */
    public Boolean getEnviado() {return this.Enviado;}
}
