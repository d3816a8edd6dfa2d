/*
 * Pairs each result code with its message text, and get finds an entry by code with a linear scan
 * of values(). Two entries share key 0, and EXITO is declared before MORPHO_OK. So get(0) always
 * returns EXITO and never MORPHO_OK.
 */
package com.zy.lib.morpho.util;

/**
 * Result codes. 0 and the negative codes are the sensor's own; the library's codes are positive,
 * so they never collide with the sensor's.
 */
public enum ErrorEnum {
    EXITO(0, "Operacion exitosa"),
    MORPHO_OK(0, "Captura exitosa"),
    MORPHOERR_NOHIT(-8, "Las huellas no coinciden"),
    LECTOR_ERROR_5(-5, "Error del lector (-5)"),
    LECTOR_ERROR_17(-17, "Error del lector (-17)"),
    LECTOR_ERROR_19(-19, "Error del lector (-19)"),
    LECTOR_ERROR_26(-26, "Error del lector (-26)"),
    LECTOR_ERROR_46(-46, "Error del lector (-46)"),
    LECTOR_ERROR_47(-47, "Error del lector (-47)"),
    ERROR_ACCESO(101, "Error de acceso a la libreria"),
    ERROR_CAPTURA(102, "Error en la captura de la huella"),
    ERROR_INICIALIZACION(103, "Error al inicializar el lector"),
    LECTOR_NO_DETECTADO(104, "Lector no detectado"),
    LECTOR_SIN_PERMISO(105, "Lector sin permiso de acceso"),
    NOT_ALLOWED(106, "Operacion no permitida"),
    CANCELADO(107, "Operacion cancelada");

    public final int key;
    public final String value;

    ErrorEnum(int key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * The first entry with this key, or null when there is none.
     */
    public static ErrorEnum get(int key) {
        // The scan goes in declaration order. For example, get(-19) returns LECTOR_ERROR_19 and
        // get(-3) matches nothing; CaptureHelperTest shows the helper reporting -3 as
        // ERROR_CAPTURA.
        for (ErrorEnum error : values()) {
            if (error.key == key) return error;
        }
        // Callers must handle null for any code that is not listed.
        return null;
    }
}
