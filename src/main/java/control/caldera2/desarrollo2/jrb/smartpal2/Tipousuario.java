package control.caldera2.desarrollo2.jrb.smartpal2;

/**
 * One user of an installation, as Configuracion lists it.
 */
public class Tipousuario {
    private Integer id;
    private String nombre;

    public Tipousuario(Integer id, String nombre) {
        this.id = id;
        this.nombre = nombre;
    }

    public Integer getid() {return id;}

    public String getnombre() {return nombre;}
}
