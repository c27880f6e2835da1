/*
 * Holds the data for one unit as flat fields with matching getters and setters that only read or
 * assign, with no checks or conversion. Every attribute except icon is a String, so values such as
 * latitud and longitud stay text and must be parsed by whoever needs numbers. Fields are
 * package-private, so same-package code may bypass the accessors; Tickets, for instance, matches
 * on getUnitId() but reads noeconomico directly.
 */
package com.branenia.mastertrack;

/*
La Clase Unidad guarda la informacion de una unidad
*/

public class Unidad
{
    String description;
    /**
     * Compared with Ticket.UnitID by equals in Tickets, so the match is exact and case-sensitive,
     * and a null here throws during that lookup.
     */
    String UnitId;
    /**
     * Read directly by Tickets to fill Ticket.NoEconomico, so renaming it breaks that code even
     * though a getter exists.
     */
    String noeconomico;
    String fecha;
    String latitud;
    String longitud;
    String estatuscommand;
    String estadociclo;
    String inmovilizador;
    String clase;
    // Propiedad para el Antirobo
    String antirobo;

    /**
     * The three configuracionanaloga and three valoranaloga values are separate fields with
     * separate accessors rather than arrays, so adding a fourth means new fields and methods.
     */
    String  configuracionanaloga1;
    String   configuracionanaloga2;
    String   configuracionanaloga3;

    String valoranaloga1;
    String valoranaloga2;
    String valoranaloga3;

    // el atributo para mostrar el icono de la unidad
    int icon;

    public String getUnitId()
    {
        return this.UnitId;
    }

    public void setUnitId(String unitid)
    {
        this.UnitId = unitid;
    }

    public String getNoEconomico()
    {
        return this.noeconomico;
    }

    public void setNoEconomico(String noeconomico)
    {
        this.noeconomico = noeconomico;
    }

    public int getIcon()
    {
        return this.icon;
    }

    public void setIcon(int icon)
    {
        this.icon = icon;
    }

    public String getFecha()
    {
        return this.fecha;
    }

    public void setFecha(String fecha)
    {
        this.fecha = fecha;
    }

    public String getDescription()
    {
        return this.description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getLatitud()
    {
        return this.latitud;
    }

    public void setLatitud(String latitud)
    {
        this.latitud = latitud;
    }

    public String getLongitud()
    {
        return this.longitud;
    }

    public void setLongitud(String longitud)
    {
        this.longitud = longitud;
    }

    public String getClase()
    {
        return this.clase;
    }

    public void setClase(String clase)
    {
        this.clase = clase;
    }

    public String getConfiguracionAnaloga1()
    {
        return this.configuracionanaloga1;
    }

    public void setConfiguracionAnaloga1(String configuracionanaloga1)
    {
        this.configuracionanaloga1 = configuracionanaloga1;
    }

    public String getConfiguracionAnaloga2()
    {
        return this.configuracionanaloga2;
    }

    public void setConfiguracionAnaloga2(String configuracionanaloga2)
    {
        this.configuracionanaloga2 = configuracionanaloga2;
    }

    public String getConfiguracionAnaloga3()
    {
        return this.configuracionanaloga3;
    }

    public void setConfiguracionAnaloga3(String configuracionanaloga3)
    {
        this.configuracionanaloga3 = configuracionanaloga3;
    }

    public String getValorAnaloga1()
    {
        return this.valoranaloga1;
    }

    public void setValorAnaloga1(String valoranaloga1)
    {
        this.valoranaloga1 = valoranaloga1;
    }

    public String getValorAnaloga2()
    {
        return this.valoranaloga2;
    }

    public void setValorAnaloga2(String valoranaloga2)
    {
        this.valoranaloga2 = valoranaloga2;
    }

    public String getValorAnaloga3()
    {
        return this.valoranaloga3;
    }

    public void setValorAnaloga3(String valoranaloga3)
    {
        this.valoranaloga3 = valoranaloga3;
    }

    public String getEstadoCiclo()
    {
        return this.estadociclo;
    }

    public void setEstadoCiclo(String estadociclo)
    {
        this.estadociclo = estadociclo;
    }

    public String getEstatusCommand()
    {
        return this.estatuscommand;
    }

    public void setEstatusCommand(String estatuscommand)
    {
        this.estatuscommand = estatuscommand;
    }

    public String getAntirobo()
    {
        return this.antirobo;
    }

    public void setAntirobo(String antirobo)
    {
        this.antirobo = antirobo;
    }

    public String getInmovilizador()
    {
        return this.inmovilizador;
    }

    public void setInmovilizador(String inmovilizador)
    {
        this.inmovilizador = inmovilizador;
    }
}
