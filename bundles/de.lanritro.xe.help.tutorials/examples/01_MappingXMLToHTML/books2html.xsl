<?xml version="1.0" encoding="UTF-8"?>
<?xe-source books.xml?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" media-type="text/html" encoding="UTF-8"/>
	<xsl:template match="/books">
		<html>
			<body>
				<h1>Books</h1>
				<table border="1">
					<tr><th>Title</th><th>Author</th><th>Year</th></tr>
					<xsl:for-each select="book">
						<tr><td><xsl:value-of select="title"/></td><td><xsl:value-of select="author"/></td><td><xsl:value-of select="@year"/></td></tr>
					</xsl:for-each>
				</table>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
