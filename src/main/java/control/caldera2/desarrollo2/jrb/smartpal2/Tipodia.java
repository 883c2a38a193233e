/*
 * Holds one hour of a day's schedule, pairing hot water and heating values. dia and hora are fixed
 * at construction, while the slot ids, consumptions and colours have setters so a row can be
 * updated in place.
 */
package control.caldera2.desarrollo2.jrb.smartpal2;

/**
 * One hourly row of Configsemana: the hot water (a) and heating (c) slots of that hour, each with
 * its server id, consumption and colour (0, 1 or 2).
 */
public class Tipodia {
    /**
     * The _a and _c fields are kept apart so either slot can change without touching the other.
     */
    private Integer id_a, id_c, dia, hora, consumo_a, consumo_c, color_a, color_c;

    public Tipodia(Integer id_a, Integer id_c, Integer dia, Integer hora, Integer consumo_a,
                   Integer consumo_c, Integer color_a, Integer color_c) {
        this.id_a = id_a;
        this.id_c = id_c;
        this.dia = dia;
        this.hora = hora;
        this.consumo_a = consumo_a;
        this.consumo_c = consumo_c;
        this.color_a = color_a;
        this.color_c = color_c;
    }

    public Integer getid_a() {return id_a;}

    public void setid_a(Integer id_a) {this.id_a = id_a;}

    public Integer getid_c() {return id_c;}

    public void setid_c(Integer id_c) {this.id_c = id_c;}

    public Integer gethora() {return hora;}

    public Integer getconsumo_a() {return consumo_a;}

    public void setconsumo_a(Integer consumo_a) {this.consumo_a = consumo_a;}

    public Integer getconsumo_c() {return consumo_c;}

    public void setconsumo_c(Integer consumo_c) {this.consumo_c = consumo_c;}

    public Integer getcolor_a() {return color_a;}

    public void setcolor_a(Integer color_a) {this.color_a = color_a;}

    public Integer getcolor_c() {return color_c;}

    public void setcolor_c(Integer color_c) {this.color_c = color_c;}
}
