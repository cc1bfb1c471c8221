<?xml version="1.0" encoding="UTF-8"?>
<!--
  DNS::Functions:GenReverseSOA. Input: a FunctionApplication element whose attributes are the
  parameters (dbfile, with_net, e.g. 192.168.2) and whose content is a forward-lookup DNSConstruct.
  Output: a DNSConstruct holding the ReverseSOA of with_net's in-addr.arpa zone, with the forward
  SOA's name server, mail and timers, its NS records and a PTR for each A record inside with_net.
-->
<xsl:stylesheet version="1.0"
                xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:dns="http://jalmeto.example/jalmeto/dns">
  <xsl:output method="xml" omit-xml-declaration="yes" indent="yes"/>

  <xsl:param name="net" select="/FunctionApplication/@with_net"/>

  <!-- "a.b.c" becomes "c.b.a" -->
  <xsl:template name="reverse">
    <xsl:param name="s"/>
    <xsl:choose>
      <xsl:when test="contains($s, '.')">
        <xsl:call-template name="reverse">
          <xsl:with-param name="s" select="substring-after($s, '.')"/>
        </xsl:call-template>
        <xsl:text>.</xsl:text>
        <xsl:value-of select="substring-before($s, '.')"/>
      </xsl:when>
      <xsl:otherwise><xsl:value-of select="$s"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template match="/FunctionApplication">
    <xsl:variable name="soa" select="dns:DNSConstruct/dns:ForwardSOA[1]"/>
    <dns:DNSConstruct name="Reverse {$net}"
                      description="Reverse lookups for {$net} from {dns:DNSConstruct/@name}">
      <dns:ReverseSOA primaryns="{$soa/@primaryns}" adminmail="{$soa/@adminmail}"
                      file="{@dbfile}" serial="{$soa/@serial}" refresh="{$soa/@refresh}"
                      retry="{$soa/@retry}" expire="{$soa/@expire}" min_ttl="{$soa/@min_ttl}">
        <xsl:attribute name="match">
          <xsl:call-template name="reverse">
            <xsl:with-param name="s" select="$net"/>
          </xsl:call-template>
          <xsl:text>.in-addr.arpa</xsl:text>
        </xsl:attribute>
        <xsl:for-each select="$soa/dns:NS">
          <dns:NS match="{@match}" target="{@target}"/>
        </xsl:for-each>
        <xsl:for-each select="$soa/dns:A[starts-with(@target, concat($net, '.'))]">
          <dns:PTR target="{@match}.{$soa/@match}">
            <xsl:attribute name="match">
              <xsl:call-template name="reverse">
                <xsl:with-param name="s" select="substring-after(@target, concat($net, '.'))"/>
              </xsl:call-template>
            </xsl:attribute>
          </dns:PTR>
        </xsl:for-each>
      </dns:ReverseSOA>
    </dns:DNSConstruct>
  </xsl:template>
</xsl:stylesheet>
