/*
 * Holds one trip's details as plain strings, each exposed through a getter and setter pair. The
 * fields are package-private, so code in this package can also read or write them directly without
 * going through the accessors. No setter parses, validates or rejects a value, so null and empty
 * strings are stored as given, and numeric-looking values stay as text until a caller converts
 * them.
 */
package com.branenia.mastertrack;

public class Viaje {
    /**
     * Both unit identifiers are kept, like the unit list, so either one can be shown depending on
     * the caller.
     */
    String NoEconomico;
    String UnitId;
    String TripID;
    String Descripcion;
    String Origen;
    String Destino;
    String Estatus;
    /**
     * Distance and time values are strings, so any arithmetic or comparison on them needs explicit
     * parsing by the reader.
     */
    String DistanciaTotal;
    String TiempoTotal;
    String TiempoRestante;
    /**
     * The start and end odometer readings are text; comparing them as strings would not give
     * numeric order.
     */
    String OdometroInicio;
    String OdometroTermino;
    String PorcentajeAvance;
    /**
     * Scheduled and actual departure and arrival each store date and time in separate strings, so
     * a full moment needs both halves joined by the caller.
     */
    String FechaProgramadaSalidaOrigen;
    String HoraProgramadaSalidaOrigen;
    String FechaRealSalidaOrigen;
    String HoraRealSalidaOrigen;
    String FechaProgramadaEntradaDestino;
    String HoraProgramadaEntradaDestino;
    String FechaRealEntradaDestino;
    String HoraRealEntradaDestino;
    /**
     * Getters return the stored reference unchanged, and null if the matching setter was never
     * called.
     */
    public String getTripID() {
        return TripID;
    }
    /**
     * Setters overwrite the previous value outright, with no trimming or format check.
     */
    public void setTripID(String _tripID) {
        this.TripID = _tripID;
    }
    public String getUnitId() {
        return UnitId;
    }
    public void setUnitId(String _unitId) {
        this.UnitId = _unitId;
    }
    public String getNoEconomico() {
        return NoEconomico;
    }
    public void setNoEconomico(String _NoEconomico) {
        this.NoEconomico = _NoEconomico;
    }
    public String getDescripcion() {
        return Descripcion;
    }
    public void setDescripcion(String _descripcion) {
        this.Descripcion = _descripcion;
    }
    public String getOrigen() {
        return Origen;
    }
    public void setOrigen(String _origen) {
        this.Origen = _origen;
    }
    public String getDestino() {
        return Destino;
    }
    public void setDestino(String _destino) {
        this.Destino =_destino;
    }
    public String getEstatus() {
        return Estatus;
    }
    public void setEstatus(String _estatus) {
        this.Estatus = _estatus;
    }
    public String getDistanciaTotal() {
        return DistanciaTotal;
    }
    public void setDistanciaTotal(String distanciaTotal) {
        this.DistanciaTotal = distanciaTotal;
    }
    public String getTiempoTotal() {
        return TiempoTotal;
    }
    public void setTiempoTotal(String tiempoTotal) {
        this.TiempoTotal = tiempoTotal;
    }
    public String getTiempoRestante() {
        return TiempoRestante;
    }
    public void setTiempoRestante(String tiempoRestante) {
        this.TiempoRestante = tiempoRestante;
    }
    /**
     * This setter comes before its getter, unlike most pairs above, but behaves the same way: a
     * direct field assignment.
     */
    public void setOdometroInicio(String _odometroInicio) {
        this.OdometroInicio = _odometroInicio;
    }
    public String getOdometroInicio() {
        return OdometroInicio;
    }
    public void setOdometroTermino(String _odometroTermino) {
        this.OdometroTermino = _odometroTermino;
    }
    public String getOdometroTermino() {
        return OdometroTermino;
    }
    public void setPorcentajeAvance(String _porcentajeAvance) {
        this.PorcentajeAvance = _porcentajeAvance;
    }
    public String getPorcentajeAvance() {
        return PorcentajeAvance;
    }
    public String getFechaProgramadaSalidaOrigen() {
        return FechaProgramadaSalidaOrigen;
    }
    public void setFechaProgramadaSalidaOrigen(String fechaProgramadaSalidaOrigen) {
        this.FechaProgramadaSalidaOrigen = fechaProgramadaSalidaOrigen;
    }
    public String getHoraProgramadaSalidaOrigen() {
        return HoraProgramadaSalidaOrigen;
    }
    public void setHoraProgramadaSalidaOrigen(String horaProgramadaSalidaOrigen) {
        this.HoraProgramadaSalidaOrigen = horaProgramadaSalidaOrigen;
    }
    public String getFechaRealSalidaOrigen() {
        return FechaRealSalidaOrigen;
    }
    public void setFechaRealSalidaOrigen(String fechaRealSalidaOrigen) {
        this.FechaRealSalidaOrigen = fechaRealSalidaOrigen;
    }
    public String getHoraRealSalidaOrigen() {
        return HoraRealSalidaOrigen;
    }
    public void setHoraRealSalidaOrigen(String horaRealSalidaOrigen) {
        this.HoraRealSalidaOrigen = horaRealSalidaOrigen;
    }
    public String getFechaProgramadaEntradaDestino() {
        return FechaProgramadaEntradaDestino;
    }
    public void setFechaProgramadaEntradaDestino(String fechaProgramadaEntradaDestino) {
        this.FechaProgramadaEntradaDestino = fechaProgramadaEntradaDestino;
    }
    public String getHoraProgramadaEntradaDestino() {
        return HoraProgramadaEntradaDestino;
    }
    public void setHoraProgramadaEntradaDestino(String horaProgramadaEntradaDestino) {
        this.HoraProgramadaEntradaDestino = horaProgramadaEntradaDestino;
    }
    public String getFechaRealEntradaDestino() {
        return FechaRealEntradaDestino;
    }
    public void setFechaRealEntradaDestino(String fechaRealEntradaDestino) {
        this.FechaRealEntradaDestino = fechaRealEntradaDestino;
    }
    public String getHoraRealEntradaDestino() {
        return HoraRealEntradaDestino;
    }
    public void setHoraRealEntradaDestino(String horaRealEntradaDestino) {
        this.HoraRealEntradaDestino = horaRealEntradaDestino;
    }
}
