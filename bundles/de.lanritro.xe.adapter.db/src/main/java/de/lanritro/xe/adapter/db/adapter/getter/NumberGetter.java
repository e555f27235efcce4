/*
 * Reads every numeric SQL type, integer or floating, as BigDecimal and prints it with
 * toPlainString, so no exponent appears: 1E+3 is written as 1000. SQL NULL returns null.
 */
package de.lanritro.xe.adapter.db.adapter.getter;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class NumberGetter extends Getter {

    public NumberGetter(int column, String name, int sqlType) {
        super(column, name, sqlType);
    }

    protected String readValue(ResultSet source) throws SQLException {
        return asString(source.getBigDecimal(index));
    }

    protected String readValue(CallableStatement source) throws SQLException {
        return asString(source.getBigDecimal(index));
    }

    private String asString(BigDecimal value) {
        if (value == null) {
            return null;
        } else {
            return value.toPlainString();
        }
    }
}
