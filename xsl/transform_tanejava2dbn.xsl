<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns the XML output of the TANE tool into the DB Normalizer session format
     (xsd/configuration.xsd): a copy without the FD comments and the time element. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:template match="@*|node()">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="comment|time"/>

</xsl:stylesheet>
