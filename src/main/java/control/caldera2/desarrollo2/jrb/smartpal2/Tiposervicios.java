package control.caldera2.desarrollo2.jrb.smartpal2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * One provider (technical service, service or gasoil supplier) with its distance from the user's
 * own technical service and its logo, received as base64 image text.
 */
public class Tiposervicios {
    private Integer id;
    private String nombre;
    private String telefono;
    private String direccion;
    private String codigo;
    private double distancia;
    private String datos = "";

    public Tiposervicios(Integer id, String nombre, String telefono, String direccion, String codigo, double distancia) {
        this.id = id;
        this.nombre = nombre;
        this.telefono = telefono;
        this.direccion = direccion;
        this.codigo = codigo;
        this.distancia = distancia;
    }

    public Integer getid() {return id;}

    public String getnombre() {return nombre;}

    public String gettelefono() {return telefono;}

    public String getdireccion() {return direccion;}

    public double getdistancia() {return distancia;}

    public void setdatos(String datos) {this.datos = datos;}

    /**
     * The logo decoded from its base64 text; null when there is none or it is not an image.
     */
    public Bitmap getfoto() {
        if (datos == null || datos.compareTo("") == 0) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(datos, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
