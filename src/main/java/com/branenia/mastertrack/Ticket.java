/*
 * Plain holder for one ticket, every value kept as a String. Tickets fills the package-private
 * fields directly when parsing and reads them both directly and through the getters.
 */
package com.branenia.mastertrack;

public class Ticket {

    String NoTicket;
    String UnitID;
    String NoEconomico;
    /**
     * Kept as the server's text; Tickets only turns each "T" into a space when showing FechaInicio
     * and FechaTermino.
     */
    String FechaInicio;
    String FechaTermino;

    public String getNoTicket()
    {
        return this.NoTicket;
    }

    public void setNoTicket(String noticket)
    {
        this.NoTicket = noticket;
    }

    public String getUnitID()
    {
        return this.UnitID;
    }

    public void setUnitID(String unitid)
    {
        this.UnitID = unitid;
    }

    public String getNoEconomico()
    {
        return this.NoEconomico;
    }

    public void setNoEconomico(String noeconomico)
    {
        this.NoEconomico = noeconomico;
    }

    public String getFechaInicio()
    {
        return this.FechaInicio;
    }

    public void setFechaInicio(String fechainicio)
    {
        this.FechaInicio = fechainicio;
    }

    public String getFechaTermino()
    {
        return this.FechaTermino;
    }

    public void setFechaTermino(String fechatermino)
    {
        this.FechaTermino = fechatermino;
    }
}
