<?xml version="1.0" encoding="UTF-8"?>
<!--
  Firewall service (full form, inside ServiceDefinition) to ipfw(8) commands, one "ipfw add" per
  rule in document order:
    ipfw add NUM [prob P] ACTION [log [logamount N]] PROTO from SRC to DST [OPTIONS]
-->
<xsl:stylesheet version="1.0"
                xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:fw="http://jalmeto.example/jalmeto/firewall">
  <xsl:output method="text"/>

  <xsl:template match="/">
    <xsl:for-each select="//fw:FirewallConstruct">
      <xsl:text># </xsl:text>
      <xsl:value-of select="@name"/>
      <xsl:if test="string(@description)">: <xsl:value-of select="@description"/></xsl:if>
      <xsl:text>&#10;</xsl:text>
      <xsl:apply-templates select="fw:Rule"/>
    </xsl:for-each>
  </xsl:template>

  <xsl:template match="fw:Rule">
    <xsl:text>ipfw add </xsl:text>
    <xsl:if test="string(@RuleID)"><xsl:value-of select="@RuleID"/><xsl:text> </xsl:text></xsl:if>
    <xsl:if test="string(@Probability)">prob <xsl:value-of select="@Probability"/><xsl:text> </xsl:text></xsl:if>
    <xsl:apply-templates select="fw:action"/>
    <xsl:if test="fw:action/@perform != 'check-state'">
      <xsl:if test="fw:log/@value = 'true'">
        <xsl:text> log</xsl:text>
        <xsl:if test="string(fw:log/@logamount)"> logamount <xsl:value-of select="fw:log/@logamount"/></xsl:if>
      </xsl:if>
      <xsl:text> </xsl:text>
      <xsl:choose>
        <xsl:when test="string(fw:protocol/@name) and fw:protocol/@type != 'all'">
          <xsl:value-of select="fw:protocol/@name"/>
        </xsl:when>
        <xsl:otherwise>all</xsl:otherwise>
      </xsl:choose>
      <xsl:text> from </xsl:text>
      <xsl:call-template name="address"><xsl:with-param name="a" select="fw:src"/></xsl:call-template>
      <xsl:text> to </xsl:text>
      <xsl:call-template name="address"><xsl:with-param name="a" select="fw:dst"/></xsl:call-template>
      <xsl:apply-templates select="fw:interface"/>
      <xsl:apply-templates select="fw:options"/>
    </xsl:if>
    <xsl:text>&#10;</xsl:text>
  </xsl:template>

  <xsl:template match="fw:action">
    <xsl:choose>
      <xsl:when test="@perform = 'pass'">allow</xsl:when>
      <xsl:when test="@perform = 'unreach'">unreach <xsl:value-of select="@code"/></xsl:when>
      <xsl:when test="@perform = 'divert' or @perform = 'tee'">
        <xsl:value-of select="@perform"/><xsl:text> </xsl:text><xsl:value-of select="@port"/>
      </xsl:when>
      <xsl:when test="@perform = 'fwd'">
        <xsl:text>fwd </xsl:text><xsl:value-of select="@ipaddr"/>
        <xsl:if test="string(@port) and @port != 'null'">,<xsl:value-of select="@port"/></xsl:if>
      </xsl:when>
      <xsl:when test="@perform = 'pipe'">pipe <xsl:value-of select="@pipe_num"/></xsl:when>
      <xsl:when test="@perform = 'queue'">queue <xsl:value-of select="@queue_num"/></xsl:when>
      <xsl:when test="@perform = 'skipto'">skipto <xsl:value-of select="@number"/></xsl:when>
      <!-- deny, reset, count and check-state are ipfw's own words -->
      <xsl:otherwise><xsl:value-of select="@perform"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <!-- [not] any | me | addr[:mask], then the port list -->
  <xsl:template name="address">
    <xsl:param name="a"/>
    <xsl:if test="$a/@negate = 'true'">not </xsl:if>
    <xsl:choose>
      <xsl:when test="$a/@type = 'ip'">
        <xsl:value-of select="$a/@address"/>
        <xsl:if test="string($a/@mask) and $a/@mask != '255.255.255.255'">:<xsl:value-of select="$a/@mask"/></xsl:if>
      </xsl:when>
      <xsl:when test="$a/@type = 'me'">me</xsl:when>
      <xsl:otherwise>any</xsl:otherwise>
    </xsl:choose>
    <xsl:if test="$a/fw:port-num | $a/fw:inc-port-range">
      <xsl:text> </xsl:text>
      <xsl:for-each select="$a/fw:port-num | $a/fw:inc-port-range">
        <xsl:if test="position() > 1">,</xsl:if>
        <xsl:choose>
          <xsl:when test="self::fw:port-num"><xsl:value-of select="@port"/></xsl:when>
          <xsl:otherwise><xsl:value-of select="@lower"/>-<xsl:value-of select="@upper"/></xsl:otherwise>
        </xsl:choose>
      </xsl:for-each>
    </xsl:if>
  </xsl:template>

  <xsl:template match="fw:interface">
    <xsl:if test="string(@direction)"><xsl:text> </xsl:text><xsl:value-of select="@direction"/></xsl:if>
    <xsl:if test="string(@via)"> via <xsl:value-of select="@via"/></xsl:if>
    <xsl:if test="string(@xmit)"> xmit <xsl:value-of select="@xmit"/></xsl:if>
    <xsl:if test="string(@recv)"> recv <xsl:value-of select="@recv"/></xsl:if>
  </xsl:template>

  <xsl:template match="fw:options">
    <xsl:if test="@setup = 'true'"> setup</xsl:if>
    <xsl:if test="@established = 'true'"> established</xsl:if>
    <xsl:call-template name="list">
      <xsl:with-param name="word" select="' tcpflags '"/>
      <xsl:with-param name="items" select="fw:tcpflag"/>
      <xsl:with-param name="attr" select="'flag'"/>
    </xsl:call-template>
    <xsl:if test="fw:icmptype">
      <xsl:text> icmptypes </xsl:text>
      <xsl:for-each select="fw:icmptype">
        <xsl:if test="position() > 1">,</xsl:if><xsl:value-of select="@type"/>
      </xsl:for-each>
    </xsl:if>
    <xsl:call-template name="list">
      <xsl:with-param name="word" select="' ipoptions '"/>
      <xsl:with-param name="items" select="fw:ipoption"/>
      <xsl:with-param name="attr" select="'spec'"/>
    </xsl:call-template>
    <xsl:call-template name="list">
      <xsl:with-param name="word" select="' tcpoptions '"/>
      <xsl:with-param name="items" select="fw:tcpoption"/>
      <xsl:with-param name="attr" select="'spec'"/>
    </xsl:call-template>
    <xsl:if test="string(@uid)"> uid <xsl:value-of select="@uid"/></xsl:if>
    <xsl:if test="string(@gid)"> gid <xsl:value-of select="@gid"/></xsl:if>
    <xsl:if test="@keep-state = 'true'"> keep-state</xsl:if>
  </xsl:template>

  <!-- "a,!b" from items whose absent attribute is true for b -->
  <xsl:template name="list">
    <xsl:param name="word"/>
    <xsl:param name="items"/>
    <xsl:param name="attr"/>
    <xsl:if test="$items">
      <xsl:value-of select="$word"/>
      <xsl:for-each select="$items">
        <xsl:if test="position() > 1">,</xsl:if>
        <xsl:if test="@absent = 'true'">!</xsl:if>
        <xsl:value-of select="@*[local-name() = $attr]"/>
      </xsl:for-each>
    </xsl:if>
  </xsl:template>
</xsl:stylesheet>
