<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:template match="/orders">
		<orders>
			<xsl:for-each select="order[STATUS='open']">
				<order><ID><xsl:value-of select="ID"/></ID><ITEM><xsl:value-of select="ITEM"/></ITEM></order>
			</xsl:for-each>
		</orders>
	</xsl:template>
</xsl:stylesheet>
