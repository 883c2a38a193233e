package control.caldera2.desarrollo2.jrb.smartpal2;

/**
 * One pump of an installation as Bombas and Adapterbombas show it: marcada is 1 when the pump
 * belongs to the user, 0 when it is free; tipo is "AC" or "CA".
 */
public class Tipobombas {
    private Integer id;
    private String nombre;
    private String tipo;
    private Integer marcada;

    public Tipobombas(Integer id, String nombre, String tipo, Integer marcada) {
        this.id = id;
        this.nombre = nombre;
        this.tipo = tipo;
        this.marcada = marcada;
    }

    public Integer getid() {return id;}

    public String getnombre() {return nombre;}

    public String gettipo() {return tipo;}

    public void settipo(String tipo) {this.tipo = tipo;}

    public Integer getmarcada() {return marcada;}

    public void setmarcada(Integer marcada) {this.marcada = marcada;}
}
