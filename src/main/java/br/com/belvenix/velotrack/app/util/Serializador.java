/*
 * Converts one object of type T, or a list of them, to and from bytes with Java object
 * serialization. Each method builds its own streams, so an instance keeps no state between calls.
 * Failures are swallowed and show only as a null result.
 */
package br.com.belvenix.velotrack.app.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * Classe para facilitar na hora de serializar e deserializar objetos.
 */
public class Serializador<T> {

    /**
     * The object and everything it references must be Serializable. Otherwise a
     * NotSerializableException, which is an IOException, makes the result null.
     */
    public byte[] serializarObjeto(T object) {
        ByteArrayOutputStream bos = null;
        byte[] bytes = null;
        try {
            bos = new ByteArrayOutputStream();
            ObjectOutput out = new ObjectOutputStream(bos);
            out.writeObject(object);
            // Closing flushes the object stream's buffered header and data into bos; reading the
            // bytes before this could give a truncated array.
            out.close();
            bytes = bos.toByteArray();

        } catch (IOException ignored) {
        }
        return bytes;
    }

    /**
     * The list is written as a single object, so the List implementation itself must be
     * Serializable, as ArrayList and LinkedList are.
     */
    public byte[] serializarLista(List<T> object) {
        ByteArrayOutputStream bos = null;
        byte[] bytes = null;
        try {
            bos = new ByteArrayOutputStream();
            ObjectOutput out = new ObjectOutputStream(bos);
            out.writeObject(object);
            out.close();
            bytes = bos.toByteArray();

        } catch (IOException ignored) {
        }
        return bytes;
    }

    /**
     * Bytes that are not a valid object stream, or that name a class missing at runtime, give
     * null.
     */
    public T deserializarObjeto(byte[] bytes) {
        Object object = null;
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            object = in.readObject();
            in.close();
        } catch (ClassNotFoundException | IOException ignored) {
        }
        // The cast is unchecked, so an object of another type passes here and fails with a
        // ClassCastException only where the caller uses it as T.
        return (T) object;
    }

    /**
     * Same rules as deserializarObjeto. Element types are not checked either, so a list of another
     * type is detected only when one of its elements is used.
     */
    public List<T> deserializarLista(byte[] bytes) {
        List<T> objects = null;
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            objects = (List<T>) in.readObject();
            in.close();
        } catch (ClassNotFoundException | IOException ignored) {

        }
        return objects;
    }
}
