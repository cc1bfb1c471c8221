<?xml version="1.0" encoding="UTF-8"?>
<!--
  Firewall service (full form, inside ServiceDefinition) to ipf.conf(5) rules:
    ACTION in|out [log] [quick] [on IF] [proto P] from [!]SRC [port] to [!]DST [port]
           [flags F/M] [icmp-type T] [with [not] opt O] [keep state]
  A port set or several ICMP types give one rule each. A rule that IPFilter cannot express
  (see the restriction groups of ipfilter.xml) is written as a comment naming the reason.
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
    <xsl:variable name="act" select="fw:action/@perform"/>
    <xsl:variable name="problem">
      <xsl:choose>
        <xsl:when test="not($act = 'pass' or $act = 'deny' or $act = 'unreach' or $act = 'reset' or $act = 'count')">
          <xsl:value-of select="concat('action ', $act)"/>
        </xsl:when>
        <xsl:when test="not(fw:interface/@direction)">no direction</xsl:when>
        <xsl:when test="fw:src/@type = 'me' or fw:dst/@type = 'me'">address me</xsl:when>
        <xsl:when test="fw:options/@uid or fw:options/@gid">uid or gid</xsl:when>
        <xsl:when test="fw:options/fw:tcpoption">TCP options</xsl:when>
      </xsl:choose>
    </xsl:variable>
    <xsl:choose>
      <xsl:when test="string($problem)">
        <xsl:text># rule </xsl:text><xsl:value-of select="@RuleID"/>
        <xsl:text> not translated, IPFilter has no equivalent for </xsl:text>
        <xsl:value-of select="$problem"/><xsl:text>: </xsl:text><xsl:value-of select="@Desc"/>
        <xsl:text>&#10;</xsl:text>
      </xsl:when>
      <xsl:when test="fw:options/fw:icmptype">
        <xsl:for-each select="fw:options/fw:icmptype">
          <xsl:apply-templates select="ancestor::fw:Rule[1]" mode="line">
            <xsl:with-param name="icmp" select="@type"/>
          </xsl:apply-templates>
        </xsl:for-each>
      </xsl:when>
      <xsl:otherwise>
        <xsl:call-template name="srcports"/>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <!-- one line per source port item times destination port item -->
  <xsl:template name="srcports">
    <xsl:choose>
      <xsl:when test="fw:src/fw:port-num | fw:src/fw:inc-port-range">
        <xsl:for-each select="fw:src/fw:port-num | fw:src/fw:inc-port-range">
          <xsl:variable name="p" select="."/>
          <xsl:for-each select="ancestor::fw:Rule[1]">
            <xsl:call-template name="dstports">
              <xsl:with-param name="sp" select="$p"/>
            </xsl:call-template>
          </xsl:for-each>
        </xsl:for-each>
      </xsl:when>
      <xsl:otherwise><xsl:call-template name="dstports"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template name="dstports">
    <xsl:param name="sp" select="/.."/>
    <xsl:choose>
      <xsl:when test="fw:dst/fw:port-num | fw:dst/fw:inc-port-range">
        <xsl:variable name="rule" select="."/>
        <xsl:for-each select="fw:dst/fw:port-num | fw:dst/fw:inc-port-range">
          <xsl:apply-templates select="$rule" mode="line">
            <xsl:with-param name="sp" select="$sp"/>
            <xsl:with-param name="dp" select="."/>
          </xsl:apply-templates>
        </xsl:for-each>
      </xsl:when>
      <xsl:otherwise>
        <xsl:apply-templates select="." mode="line"><xsl:with-param name="sp" select="$sp"/></xsl:apply-templates>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template match="fw:Rule" mode="line">
    <xsl:param name="sp" select="/.."/>
    <xsl:param name="dp" select="/.."/>
    <xsl:param name="icmp"/>
    <xsl:variable name="act" select="fw:action/@perform"/>
    <xsl:variable name="dir" select="fw:interface/@direction"/>
    <xsl:choose>
      <xsl:when test="$act = 'pass'">pass</xsl:when>
      <xsl:when test="$act = 'count'">count</xsl:when>
      <xsl:when test="$act = 'reset'">block return-rst</xsl:when>
      <xsl:when test="$act = 'unreach'">
        <xsl:text>block return-icmp(</xsl:text>
        <xsl:variable name="c" select="fw:action/@code"/>
        <xsl:choose>
          <xsl:when test="$c = 'net'">net-unr</xsl:when>
          <xsl:when test="$c = 'host'">host-unr</xsl:when>
          <xsl:when test="$c = 'protocol'">proto-unr</xsl:when>
          <xsl:when test="$c = 'port'">port-unr</xsl:when>
          <xsl:otherwise><xsl:value-of select="$c"/></xsl:otherwise>
        </xsl:choose>
        <xsl:text>)</xsl:text>
      </xsl:when>
      <xsl:otherwise>block</xsl:otherwise>
    </xsl:choose>
    <xsl:text> </xsl:text><xsl:value-of select="$dir"/>
    <xsl:if test="fw:log/@value = 'true'"> log</xsl:if>
    <xsl:if test="$act != 'count'"> quick</xsl:if>
    <xsl:variable name="if">
      <xsl:choose>
        <xsl:when test="string(fw:interface/@via)"><xsl:value-of select="fw:interface/@via"/></xsl:when>
        <xsl:when test="$dir = 'in'"><xsl:value-of select="fw:interface/@recv"/></xsl:when>
        <xsl:otherwise><xsl:value-of select="fw:interface/@xmit"/></xsl:otherwise>
      </xsl:choose>
    </xsl:variable>
    <xsl:if test="string($if)"> on <xsl:value-of select="$if"/></xsl:if>
    <xsl:if test="string(fw:protocol/@name) and fw:protocol/@type != 'all'">
      <xsl:text> proto </xsl:text><xsl:value-of select="fw:protocol/@name"/>
    </xsl:if>
    <xsl:choose>
      <xsl:when test="(not(fw:src) or fw:src/@type = 'any') and (not(fw:dst) or fw:dst/@type = 'any') and not($sp) and not($dp)">
        <xsl:text> all</xsl:text>
      </xsl:when>
      <xsl:otherwise>
        <xsl:text> from </xsl:text>
        <xsl:call-template name="address"><xsl:with-param name="a" select="fw:src"/></xsl:call-template>
        <xsl:call-template name="port"><xsl:with-param name="p" select="$sp"/></xsl:call-template>
        <xsl:text> to </xsl:text>
        <xsl:call-template name="address"><xsl:with-param name="a" select="fw:dst"/></xsl:call-template>
        <xsl:call-template name="port"><xsl:with-param name="p" select="$dp"/></xsl:call-template>
      </xsl:otherwise>
    </xsl:choose>
    <xsl:apply-templates select="fw:options"/>
    <xsl:if test="string($icmp)"> icmp-type <xsl:value-of select="$icmp"/></xsl:if>
    <xsl:if test="fw:options/fw:ipoption[not(@absent = 'true')]">
      <xsl:text> with opt </xsl:text>
      <xsl:for-each select="fw:options/fw:ipoption[not(@absent = 'true')]">
        <xsl:if test="position() > 1">,</xsl:if><xsl:value-of select="@spec"/>
      </xsl:for-each>
    </xsl:if>
    <xsl:if test="fw:options/fw:ipoption[@absent = 'true']">
      <xsl:text> with not opt </xsl:text>
      <xsl:for-each select="fw:options/fw:ipoption[@absent = 'true']">
        <xsl:if test="position() > 1">,</xsl:if><xsl:value-of select="@spec"/>
      </xsl:for-each>
    </xsl:if>
    <xsl:if test="fw:options/@keep-state = 'true'"> keep state</xsl:if>
    <xsl:text>&#10;</xsl:text>
  </xsl:template>

  <!-- TCP flags as F/M: setup is S/SA, established A/SA, tcpflags list what is set over all named -->
  <xsl:template match="fw:options">
    <xsl:choose>
      <xsl:when test="@setup = 'true'"> flags S/SA</xsl:when>
      <xsl:when test="@established = 'true'"> flags A/SA</xsl:when>
      <xsl:when test="fw:tcpflag">
        <xsl:text> flags </xsl:text>
        <xsl:for-each select="fw:tcpflag[not(@absent = 'true')]"><xsl:call-template name="flag"/></xsl:for-each>
        <xsl:text>/</xsl:text>
        <xsl:for-each select="fw:tcpflag"><xsl:call-template name="flag"/></xsl:for-each>
      </xsl:when>
    </xsl:choose>
  </xsl:template>

  <xsl:template name="flag">
    <xsl:value-of select="translate(substring(@flag, 1, 1), 'safrpu', 'SAFRPU')"/>
  </xsl:template>

  <xsl:template name="address">
    <xsl:param name="a"/>
    <xsl:if test="$a/@negate = 'true'">!</xsl:if>
    <xsl:choose>
      <xsl:when test="$a/@type = 'ip'">
        <xsl:value-of select="$a/@address"/>
        <xsl:text>/</xsl:text>
        <xsl:choose>
          <xsl:when test="string($a/@mask)">
            <xsl:call-template name="bits"><xsl:with-param name="m" select="concat($a/@mask, '.')"/></xsl:call-template>
          </xsl:when>
          <xsl:otherwise>32</xsl:otherwise>
        </xsl:choose>
      </xsl:when>
      <xsl:otherwise>any</xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <!-- prefix length of a dotted mask given with a trailing dot -->
  <xsl:template name="bits">
    <xsl:param name="m"/>
    <xsl:param name="n" select="0"/>
    <xsl:choose>
      <xsl:when test="contains($m, '.')">
        <xsl:variable name="o" select="number(substring-before($m, '.'))"/>
        <xsl:call-template name="bits">
          <xsl:with-param name="m" select="substring-after($m, '.')"/>
          <xsl:with-param name="n" select="$n + ($o >= 128) + ($o >= 192) + ($o >= 224) + ($o >= 240)
                                           + ($o >= 248) + ($o >= 252) + ($o >= 254) + ($o = 255)"/>
        </xsl:call-template>
      </xsl:when>
      <xsl:otherwise><xsl:value-of select="$n"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <!-- a single port is "port = N"; an inclusive range L-U is the exclusive "port L-1 >< U+1" -->
  <xsl:template name="port">
    <xsl:param name="p" select="/.."/>
    <xsl:choose>
      <xsl:when test="$p/@port"> port = <xsl:value-of select="$p/@port"/></xsl:when>
      <xsl:when test="$p/@lower">
        <xsl:text> port </xsl:text><xsl:value-of select="$p/@lower - 1"/>
        <xsl:text> &gt;&lt; </xsl:text><xsl:value-of select="$p/@upper + 1"/>
      </xsl:when>
    </xsl:choose>
  </xsl:template>
</xsl:stylesheet>
