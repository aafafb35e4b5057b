/*
 * Lets Hibernate store an enum field in a single VARCHAR column as the constant's name, and read
 * it back with Enum.valueOf. A subclass passes its enum class through the protected constructor.
 * Enum constants are immutable singletons, so copying, caching and merging hand back the same
 * object, and equality is identity.
 */
package com.jalsavex.jobnet.db.types;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.usertype.UserType;

/**
 * Maps an enum to a VARCHAR column holding the constant's name.
 */
public class EnumUserType<E extends Enum<E>> implements UserType {

    private final Class<E> enumClass;

    protected EnumUserType(final Class<E> enumClass) {
        this.enumClass = enumClass;
    }

    @Override
    public int[] sqlTypes() {
        return new int[] { Types.VARCHAR };
    }

    @Override
    public Class<E> returnedClass() {
        return enumClass;
    }

    @Override
    public boolean equals(final Object x, final Object y) {
        // Identity is enough because each constant exists only once. Two nulls are equal; null and
        // a constant are not.
        return x == y;
    }

    @Override
    public int hashCode(final Object x) {
        return x == null ? 0 : x.hashCode();
    }

    @Override
    public Object nullSafeGet(final ResultSet rs, final String[] names, final Object owner) throws SQLException {
        final String name = rs.getString(names[0]);
        // A stored name that matches no constant of enumClass makes Enum.valueOf throw
        // IllegalArgumentException, for example when a constant is renamed while old rows keep the
        // old name.
        return name == null ? null : Enum.valueOf(enumClass, name);
    }

    @Override
    public void nullSafeSet(final PreparedStatement st, final Object value, final int index) throws SQLException {
        if (value == null) {
            st.setNull(index, Types.VARCHAR);
        }
        else {
            // name() is used rather than toString(), so a constant that overrides toString is
            // still stored under its declared name.
            st.setString(index, ((Enum<?>) value).name());
        }
    }

    @Override
    public Object deepCopy(final Object value) {
        return value;
    }

    @Override
    public boolean isMutable() {
        return false;
    }

    @Override
    public Serializable disassemble(final Object value) {
        return (Serializable) value;
    }

    @Override
    public Object assemble(final Serializable cached, final Object owner) {
        return cached;
    }

    @Override
    public Object replace(final Object original, final Object target, final Object owner) {
        return original;
    }
}
