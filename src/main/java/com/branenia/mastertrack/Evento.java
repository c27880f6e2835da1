/*
 * Plain holder for an event's user, password, unit, date, time and event text. The constructor
 * leaves ID unset, so it stays null until setID is called.
 */
package com.branenia.mastertrack;

public class Evento {
    Integer ID;
    String Usuario, Password, UnitID, Fecha;
    String Hora, Evento;

    //Constructor
    public Evento(String Usr, String psw, String Unidad, String Fecha, String Hora, String Evento){
        this.Usuario = Usr;
        this.Password = psw;
        this.UnitID = Unidad;
        this.Fecha = Fecha;
        this.Hora = Hora;
        this.Evento = Evento;
    }

    public Integer getID() {
        return ID;
    }

    public void setID(Integer ID) {
        this.ID = ID;
    }

}
