<?xml version="1.0" encoding="UTF-8"?>
<!--
  DNS service (full form, inside ServiceDefinition) to BIND 8: the named.conf zone statements of
  the Bindings, then each SOA's zone file under a comment naming the file. Record names are
  relative to the zone unless they end in a dot; a target holding a dot is a full domain name and
  gets its closing dot.
-->
<xsl:stylesheet version="1.0"
                xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:dns="http://jalmeto.example/jalmeto/dns">
  <xsl:output method="text"/>

  <xsl:template match="/">
    <xsl:text>// named.conf zones&#10;</xsl:text>
    <xsl:for-each select="//dns:Bindings/dns:Zone">
      <xsl:text>zone "</xsl:text><xsl:value-of select="@name"/><xsl:text>" {&#10;</xsl:text>
      <xsl:text>&#9;type </xsl:text><xsl:value-of select="@type"/><xsl:text>;&#10;</xsl:text>
      <xsl:text>&#9;file "</xsl:text><xsl:value-of select="@file"/><xsl:text>";&#10;};&#10;&#10;</xsl:text>
    </xsl:for-each>
    <xsl:apply-templates select="//dns:ForwardSOA | //dns:ReverseSOA"/>
  </xsl:template>

  <xsl:template match="dns:ForwardSOA | dns:ReverseSOA">
    <xsl:text>; ---- zone file </xsl:text><xsl:value-of select="@file"/><xsl:text> ----&#10;</xsl:text>
    <xsl:text>$TTL </xsl:text><xsl:value-of select="@min_ttl"/><xsl:text>&#10;</xsl:text>
    <xsl:text>$ORIGIN </xsl:text><xsl:value-of select="@match"/><xsl:text>.&#10;</xsl:text>
    <xsl:text>@&#9;IN&#9;SOA&#9;</xsl:text>
    <xsl:call-template name="fqdn"><xsl:with-param name="n" select="@primaryns"/></xsl:call-template>
    <xsl:text> </xsl:text>
    <xsl:call-template name="fqdn"><xsl:with-param name="n" select="@adminmail"/></xsl:call-template>
    <xsl:text> (&#10;</xsl:text>
    <xsl:text>&#9;&#9;</xsl:text><xsl:value-of select="@serial"/><xsl:text>&#9;; serial&#10;</xsl:text>
    <xsl:text>&#9;&#9;</xsl:text><xsl:value-of select="@refresh"/><xsl:text>&#9;; refresh&#10;</xsl:text>
    <xsl:text>&#9;&#9;</xsl:text><xsl:value-of select="@retry"/><xsl:text>&#9;; retry&#10;</xsl:text>
    <xsl:text>&#9;&#9;</xsl:text><xsl:value-of select="@expire"/><xsl:text>&#9;; expire&#10;</xsl:text>
    <xsl:text>&#9;&#9;</xsl:text><xsl:value-of select="@min_ttl"/><xsl:text> )&#9;; minimum&#10;</xsl:text>
    <xsl:apply-templates select="*"/>
    <xsl:text>&#10;</xsl:text>
  </xsl:template>

  <xsl:template match="dns:NS | dns:A | dns:CNAME | dns:PTR | dns:MX | dns:TXT | dns:SRV">
    <xsl:value-of select="@match"/>
    <xsl:text>&#9;IN&#9;</xsl:text><xsl:value-of select="local-name()"/><xsl:text>&#9;</xsl:text>
    <xsl:choose>
      <xsl:when test="self::dns:A or self::dns:SRV"><xsl:value-of select="@target"/></xsl:when>
      <xsl:when test="self::dns:TXT">"<xsl:value-of select="@target"/>"</xsl:when>
      <xsl:otherwise>
        <xsl:if test="self::dns:MX"><xsl:value-of select="@priority"/><xsl:text> </xsl:text></xsl:if>
        <xsl:call-template name="fqdn"><xsl:with-param name="n" select="@target"/></xsl:call-template>
      </xsl:otherwise>
    </xsl:choose>
    <xsl:text>&#10;</xsl:text>
  </xsl:template>

  <xsl:template match="*"/>

  <xsl:template name="fqdn">
    <xsl:param name="n"/>
    <xsl:value-of select="$n"/>
    <xsl:if test="contains($n, '.') and substring($n, string-length($n)) != '.'">.</xsl:if>
  </xsl:template>
</xsl:stylesheet>
