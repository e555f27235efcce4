/*
 * Parses element text as BigDecimal for every numeric SQL type: "12.5" or "1E3" parse, while empty
 * or non-numeric text throws NumberFormatException.
 */
package de.lanritro.xe.adapter.db.adapter.setter;

import java.math.BigDecimal;
import java.sql.SQLException;

public class BigDecimalSetter extends Setter<BigDecimal> {
    public BigDecimalSetter(int index, String elementName, int sqlType) {
        super(index, elementName, sqlType);
    }

    @Override
    protected BigDecimal convert(String value) throws SQLException {
        return new BigDecimal(value);
    }

}
